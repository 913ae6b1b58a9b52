// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
// The cloud is in process, so it needs no app keys and no region.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
	public static void initialize(Context context, String appId, String appKey)
	{
	}

	public static void useAVCloudUS()
	{
	}
}
