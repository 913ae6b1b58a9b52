// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class AVIMTextMessage extends AVIMMessage {
	public String getText()
	{
		return getContent();
	}

	public void setText(String text)
	{
		setContent(text);
	}
}
