// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
package com.avos.avoscloud;

import java.util.List;

public interface SignatureFactory {
	class SignatureException extends Exception {
	}

	Signature createSignature(String peerId, List<String> watchIds) throws SignatureException;

	Signature createConversationSignature(String convId, String peerId, List<String> targetPeerIds, String action)
			throws SignatureException;

	Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action)
			throws SignatureException;
}
