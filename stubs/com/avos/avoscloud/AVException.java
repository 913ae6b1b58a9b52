// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud;

public class AVException extends Exception {
	public AVException(String message)
	{
		super(message);
	}
}
