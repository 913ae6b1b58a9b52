// Stand-in for the AVOS Cloud SDK and its cloud, in one process: see README.md.
// A conversation is its id and its members; each client has its own handle of it.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Members live in one static set per id, and sendMessage calls the handler at once for each other
 * member that is online; an off-line member never gets the message, unlike the real cloud, which
 * keeps it for later.
 */
public class AVIMConversation {
	private static final Map<String, Set<String>> membersById = new ConcurrentHashMap<>();

	private final AVIMClient client;
	private final String conversationId;

	AVIMConversation(AVIMClient client, String conversationId)
	{
		this.client = client;
		this.conversationId = conversationId;
	}

	static Set<String> members(String conversationId)
	{
		return membersById.computeIfAbsent(conversationId, id -> ConcurrentHashMap.newKeySet());
	}

	static String withMembers(Set<String> members)
	{
		for (Map.Entry<String, Set<String>> entry : membersById.entrySet())
			if (entry.getValue().equals(members))
				return entry.getKey();
		return null;
	}

	public String getConversationId()
	{
		return conversationId;
	}

	public List<String> getMembers()
	{
		return new ArrayList<>(members(conversationId));
	}

	public void join(AVIMConversationCallback callback)
	{
		String clientId = client.getClientId();
		AVIMException e = AVIMClient.refusal(factory ->
				factory.createConversationSignature(conversationId, clientId, Collections.singletonList(clientId), "join"));
		if (e == null)
			members(conversationId).add(clientId);
		callback.done(e);
	}

	public void sendMessage(AVIMMessage message, AVIMConversationCallback callback)
	{
		if (!client.online) {
			callback.done(new AVIMException(client.getClientId() + " is off line"));
			return;
		}
		message.from = client.getClientId();
		for (String memberId : members(conversationId)) {
			AVIMClient member = AVIMClient.getInstance(memberId);
			if (member != client && member.online)
				AVIMMessageManager.defaultHandler.onMessage(message, member.getConversation(conversationId), member);
		}
		callback.done(null);
	}
}
