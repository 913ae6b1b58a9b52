// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {
	public AVIMException(String message)
	{
		super(message);
	}
}
