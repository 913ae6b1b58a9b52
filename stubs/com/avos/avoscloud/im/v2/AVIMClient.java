// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
// The cloud asks the installed SignatureFactory at each signed step, and refuses the step when the
// factory throws or gives no signature text. Callbacks run at once, on the caller's thread.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;
import com.avos.avoscloud.SignatureFactory.SignatureException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Clients live in a static map keyed by id, and open and close only flip an online flag, where the
 * real SDK connects to the cloud over the network. Any non-empty signature text is accepted here,
 * whereas the real cloud verifies the signature.
 */
public class AVIMClient {
	interface SignatureRequest {
		Signature ask(SignatureFactory factory) throws SignatureException;
	}

	private static final Map<String, AVIMClient> clients = new ConcurrentHashMap<>();
	private static SignatureFactory signatureFactory;

	private final String clientId;
	boolean online;

	private AVIMClient(String clientId)
	{
		this.clientId = clientId;
	}

	public static AVIMClient getInstance(String clientId)
	{
		return clients.computeIfAbsent(clientId, AVIMClient::new);
	}

	public static void setSignatureFactory(SignatureFactory factory)
	{
		signatureFactory = factory;
	}

	static AVIMException refusal(SignatureRequest request)
	{
		if (signatureFactory == null)
			return null;
		try {
			Signature signature = request.ask(signatureFactory);
			if (signature != null && signature.getSignature() != null && !signature.getSignature().isEmpty())
				return null;
			return new AVIMException("no signature");
		} catch (SignatureException e) {
			return new AVIMException(e.toString());
		}
	}

	public String getClientId()
	{
		return clientId;
	}

	public void open(AVIMClientCallback callback)
	{
		AVIMException e = refusal(factory -> factory.createSignature(clientId, Collections.emptyList()));
		if (e == null)
			online = true;
		callback.done(this, e);
	}

	public void close(AVIMClientCallback callback)
	{
		online = false;
		callback.done(this, null);
	}

	public AVIMConversation getConversation(String conversationId)
	{
		return new AVIMConversation(this, conversationId);
	}

	public void createConversation(List<String> clientIds, String name, Map<String, Object> attributes,
			boolean isTransient, boolean isUnique, AVIMConversationCreatedCallback callback)
	{
		AVIMException e = refusal(factory -> factory.createConversationSignature(null, clientId, clientIds, "create"));
		if (e != null) {
			callback.done(null, e);
			return;
		}
		Set<String> members = new HashSet<>(clientIds);
		members.add(clientId);
		String conversationId = isUnique ? AVIMConversation.withMembers(members) : null;
		if (conversationId == null) {
			conversationId = UUID.randomUUID().toString();
			AVIMConversation.members(conversationId).addAll(members);
		}
		callback.done(getConversation(conversationId), null);
	}
}
