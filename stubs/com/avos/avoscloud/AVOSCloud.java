// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	static Context applicationContext;
	static String applicationId;
	static String clientKey;
	static boolean useUS;

	public static void initialize(Context context, String appId, String appKey)
	{
		applicationContext = context;
		applicationId = appId;
		clientKey = appKey;
	}

	public static void useAVCloudUS()
	{
		useUS = true;
	}
}
