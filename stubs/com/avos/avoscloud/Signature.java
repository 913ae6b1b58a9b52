// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud;

public class Signature {
	private String signature;
	private long timestamp;
	private String nonce;

	public String getSignature()
	{
		return signature;
	}

	public void setSignature(String signature)
	{
		this.signature = signature;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}

	public void setNonce(String nonce)
	{
		this.nonce = nonce;
	}
}
