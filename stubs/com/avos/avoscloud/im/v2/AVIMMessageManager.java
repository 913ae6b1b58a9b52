// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {
	static AVIMMessageHandler defaultHandler;

	public static void registerDefaultMessageHandler(AVIMMessageHandler handler)
	{
		defaultHandler = handler;
	}
}
