// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
	private String content;
	String from;

	public String getFrom()
	{
		return from;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}
}
