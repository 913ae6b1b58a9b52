/*
 * Drives AvosCloudManager the way the game does, setting SdkManager's statics and then calling its
 * static entry points against the in-process cloud. Each test reads what reached the game from the
 * log lines that UnityPlayer writes under the tag "Unity". A test sees what reached the peers only
 * through a default message handler that it registers itself. Peers are extra AVIMClient instances
 * opened by hand, so they share the same static client and conversation maps as the code under
 * test.
 */
package tw.soldevel.andgp.ttdbl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// AvosCloudManager's statics are shared between tests, so each test uses ids of its own.
@RunWith(RobolectricTestRunner.class)
public class AvosCloudManagerTest {
	/**
	 * Each log message has the form "gameObject.method: message", so tests compare whole strings
	 * such as "SdkManager.ConnectChat_CallBack: ".
	 */
	static List<String> game()
	{
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			calls.add(item.msg);
		return calls;
	}

	/**
	 * The tests expect the client id to be serverIdStr, a dash and uid, so "3" and "42" give
	 * "3-42", and the channel to be "chan" plus uid.
	 */
	static void connect(String uid, String loginSign, String timestamp)
	{
		SdkManager.serverIdStr = "3";
		SdkManager.uid = uid;
		AvosCloudManager.ConnectChat("chan" + uid, loginSign, "join", timestamp, "nonce");
	}

	static AVIMClient peer(String clientId)
	{
		AVIMClient peer = AVIMClient.getInstance(clientId);
		// The open result is ignored, but the peer must end up online: the stub's sendMessage
		// skips off-line members and refuses sends from them.
		peer.open((client, e) -> {});
		return peer;
	}

	static void send(String text, String peerId)
	{
		// Builds the JSON body the game sends: an Info array holding the text, the peer id and
		// then three more values in fixed positions.
		AvosCloudManager.SendChatMsg("{\"Info\":[\"" + text + "\",\"" + peerId + "\",\"7\",\"nonce2\",\"login2\"]}");
	}

	/** Records what reaches the peers, in place of the game's handler. */
	static List<AVIMConversation> record(List<String> lines)
	{
		List<AVIMConversation> conversations = new ArrayList<>();
		// The stub keeps one default handler, so this replaces whatever was registered, and from
		// here on deliveries land in these lists instead of the game log.
		AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
			@Override
			public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client)
			{
				conversations.add(conversation);
				lines.add(client.getClientId() + " " + message.getContent());
			}
		});
		return conversations;
	}

	@Test
	public void connectChatJoinsTheChannel()
	{
		connect("42", "login", "100");
		// A successful connect is expected to tell the game once, with an empty message.
		assertEquals(Arrays.asList("SdkManager.ConnectChat_CallBack: "), game());
		assertTrue(AVIMClient.getInstance("3-42").getConversation("chan42").getMembers().contains("3-42"));
	}

	@Test
	public void connectChatFailures()
	{
		// An empty loginSign is expected to send the game no callback and leave the client outside
		// the channel.
		connect("43", "", "100");
		assertEquals(0, game().size());
		assertFalse(AVIMClient.getInstance("3-43").getConversation("chan43").getMembers().contains("3-43"));
		// A timestamp that is not a number is expected to make ConnectChat throw
		// NumberFormatException straight to the caller.
		assertThrows(NumberFormatException.class, () -> connect("44", "login", "soon"));
	}

	@Test
	public void sendChatMsgCreatesOneConversationAndReusesIt()
	{
		connect("50", "login", "100");
		peer("3-51");
		List<String> lines = new ArrayList<>();
		List<AVIMConversation> conversations = record(lines);
		send("hi", "3-51");
		send("again", "3-51");
		// A body without an Info array is expected to send nothing, so lines keeps only the two
		// texts.
		AvosCloudManager.SendChatMsg("{\"Other\":[\"lost\",\"3-51\"]}");
		assertEquals(Arrays.asList("3-51 hi", "3-51 again"), lines);
		// The first conversation must hold exactly the sender 3-50 and the peer 3-51, and both
		// sends are expected to share its id.
		assertEquals(new HashSet<>(Arrays.asList("3-50", "3-51")), new HashSet<>(conversations.get(0).getMembers()));
		assertEquals(conversations.get(0).getConversationId(), conversations.get(1).getConversationId());
	}

	@Test
	public void receivedMessagesReachTheGameAndRepliesUseTheirConversation()
	{
		connect("60", "login", "100");
		AVIMClient peer = peer("3-61");
		List<AVIMConversation> created = new ArrayList<>();
		// isUnique is true, so the stub finds this member set again later, and its callback runs
		// at once, so created.get(0) is ready on the next line.
		peer.createConversation(Arrays.asList("3-60"), "", null, false, true, (conversation, e) -> created.add(conversation));
		// Plain text still reaches the game, and an id that is not the sender's is not cached.
		for (String content : new String[] {"{\"Info\":[\"3-61\",\"hello\"]}", "hello", "{\"Info\":[\"3-62\"]}"}) {
			AVIMTextMessage text = new AVIMTextMessage();
			text.setText(content);
			created.get(0).sendMessage(text, e -> {});
		}
		// A message that is not an AVIMTextMessage is expected to reach the game through
		// ReceiveChat instead of ReceivePrivateChat.
		AVIMMessage other = new AVIMMessage();
		other.setContent("raw");
		created.get(0).sendMessage(other, e -> {});
		assertEquals(Arrays.asList("SdkManager.ConnectChat_CallBack: ",
				"SdkManager.ReceivePrivateChat: {\"Info\":[\"3-61\",\"hello\"]}", "SdkManager.ReceivePrivateChat: hello",
				"SdkManager.ReceivePrivateChat: {\"Info\":[\"3-62\"]}", "SdkManager.ReceiveChat: raw"), game());
		assertFalse(AvosCloudManager.chatInfoDic.containsKey("3-62"));

		// Recording starts only after the incoming messages, so the reply is captured here;
		// matching ids shows the reply went into the peer's own conversation.
		List<AVIMConversation> replies = record(new ArrayList<>());
		send("reply", "3-61");
		assertEquals(created.get(0).getConversationId(), replies.get(0).getConversationId());
	}

	@Test
	public void closeChatStopsMessages()
	{
		connect("70", "login", "100");
		AVIMClient peer = peer("3-71");
		// Closing first is expected to take 3-70 off line, so the peer's later message reaches no
		// one and the log keeps only the connect callback.
		AvosCloudManager.CloseChat("chan70");
		AVIMTextMessage text = new AVIMTextMessage();
		text.setText("{\"Info\":[\"3-71\",\"late\"]}");
		// Creating the conversation still succeeds with an off-line member, because the stub
		// checks online state only when it delivers.
		peer.createConversation(Arrays.asList("3-70"), "", null, false, true,
				(conversation, e) -> conversation.sendMessage(text, error -> {}));
		assertEquals(Arrays.asList("SdkManager.ConnectChat_CallBack: "), game());
	}

	@Test
	public void uploadsGiveTheGameTheFileUrl() throws Exception
	{
		File local = File.createTempFile("upload", ".bin");
		byte[] bytes = {1, 2, 3};
		Files.write(local.toPath(), bytes);
		AvosCloudManager.UploadAudioClip(local.getPath());
		AvosCloudManager.UploadPhotoTex(local.getPath());
		AvosCloudManager.UploadBattleLog(local.getPath());
		AvosCloudManager.UploadMoive(local.getPath());
		// The missing file is expected to produce no callback, so five uploads give four calls.
		AvosCloudManager.UploadMoive(local.getPath() + ".missing");
		String[] callbacks = {"SetAudioClipPath", "SetPhotoPath", "SetBattleLogPath", "SetMoivePath"};
		List<String> calls = game();
		assertEquals(callbacks.length, calls.size());
		for (int i = 0; i < callbacks.length; i++) {
			// Splitting on ": " keeps the URL whole, since a file URI has a colon but no colon
			// followed by a space; reading it back must give the same bytes.
			String[] call = calls.get(i).split(": ");
			assertEquals("SdkManager." + callbacks[i], call[0]);
			assertArrayEquals(bytes, Files.readAllBytes(new File(new URI(call[1])).toPath()));
		}
	}
}
