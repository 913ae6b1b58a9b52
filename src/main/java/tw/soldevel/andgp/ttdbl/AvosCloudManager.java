/*
 * Connects the app to the AVOSCloud SDK for chat messaging and file upload, keeping all state in
 * static fields. onCreate initialises the SDK and registers CustomMessageHandler. ConnectChat
 * stores the signature values, opens the client and joins a named conversation. SendChatMsg
 * refreshes those values, then reuses or creates a conversation with one peer, cached in
 * chatInfoDic under that peer's client id. KeepAliveSignatureFactory hands the stored values to
 * the SDK whenever it asks for a signature. The upload methods save a local file and report its
 * URL through SdkManager.UnityCallBack.
 */
package tw.soldevel.andgp.ttdbl;

import android.app.Application;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.Signature;
import com.avos.avoscloud.SignatureFactory;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AvosCloudManager extends Application{
	/**
	 * Maps a peer client id to its conversation. SendChatMsg fills it after creating a
	 * conversation, and CustomMessageHandler fills it on incoming text. Hashtable rejects null
	 * values, so AddChatInfo skips a null conversation.
	 */
	static Hashtable<String,AVIMConversation> chatInfoDic = new Hashtable<String,AVIMConversation>();
	
	/**
	 * Set in onCreate so the SDK is initialised with the running Application.
	 */
	static AvosCloudManager self;
	
	public void onCreate()
	{
		super.onCreate();
		
		self = this;
		
		// 初始化参数依次为 this, AppId, AppKey       
		AVOSCloud.initialize(self,"YOUR_APP_ID","YOUR_APP_KEY");
		// 应用申请所在节点为美国
		AVOSCloud.useAVCloudUS();
		// Registered once at startup, so messages for any conversation of any client reach
		// CustomMessageHandler.
		AVIMMessageManager.registerDefaultMessageHandler(new CustomMessageHandler());
	
	}
	
	/**
	 * These four values are read by KeepAliveSignatureFactory on each SDK signature request. They
	 * must be assigned before open or createConversation runs, or the factory returns nulls or
	 * zero.
	 */
	static  String loginSign;
	static  String joinSign;
	static  long   chanTimestamp;
	static  String chanNonce;
	
	static AVIMClient client;
	
	/**
	 * Builds the id from the server id and user id, e.g. serverIdStr "3" and uid "1001" give
	 * "3-1001"; a peer's id in chatInfoDic takes the same form.
	 */
	static String GetClientId()
	{
		return SdkManager.serverIdStr+"-"+SdkManager.uid;
	}
	
	static void AddChatInfo(String clientId,AVIMConversation conv)
	{
		if(conv!=null)
			chatInfoDic.put(clientId, conv);
	}
	
	public static void Init(final String infoStr)
	{
	}
	
	public static void ConnectChat(final String chanName,String _loginSign,String _joinSign,String _chanTimestamp,String _chanNonce)
	{
		loginSign = _loginSign;
		joinSign  = _joinSign;
		// Long.valueOf throws NumberFormatException on non-numeric text, before the client is
		// opened.
		chanTimestamp = Long.valueOf(_chanTimestamp);
		chanNonce = _chanNonce;
		
		client = AVIMClient.getInstance(GetClientId());
		
		// The factory is set before open so the login signature uses the values just stored.
		AVIMClient.setSignatureFactory(new KeepAliveSignatureFactory());
		
		// 与服务器连接
		client.open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVIMException e) {
					if (e == null) 
					{
						//连接成功打开频道回应
					    Log.i("SDK", "login chan " + client.getClientId());
			
						// chanName is used as the conversation id, and joining is attempted only
						// after open succeeded.
						AVIMConversation conv = client.getConversation(chanName);
					    conv.join(new AVIMConversationCallback()  //加入频道
					    {
							@Override
							public void done(AVIMException e) 
							{
							    if (e == null) 
							    {
							    	// Only success is reported, with an empty string; an open or
							    	// join failure is just logged.
							    	SdkManager.UnityCallBack("ConnectChat_CallBack", "");
							    } 
							    else 
							    {
							    	Log.i("SDK", e.toString());      
							    }
							}
				         });
					}
					else
					{
						Log.i("SDK", e.toString());
					}
			}
		});	
	}	
	
	public static void CloseChat(final String chanName)
	{
		Log.i("SDK", "CloseChat");
		
		// getInstance with the same id returns the client that ConnectChat opened.
		client = AVIMClient.getInstance(GetClientId());
		
		client.close(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVIMException e) {
					if (e != null) 
					{
						Log.i("SDK", e.toString());
					}
			}
		});	 
	}	
	
	public static void SendChatMsg(final String infoStr)
	{
		try {
		        JSONTokener jsonParser = new JSONTokener(infoStr);  

		        JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
		        
		        // Expects {"Info":[text, peerClientId, timestamp, nonce, loginSign]}; a missing
		        // index throws JSONException and nothing is sent.
		        JSONArray jsonArray = jsonObj.getJSONArray("Info");
		        
		        final String msg =  jsonArray.get(0).toString();
		        final String clientId = jsonArray.get(1).toString();
		        
		        // Signature values are refreshed before createConversation so the factory signs
		        // with the caller's latest values; this needs client to have been set by
		        // ConnectChat or CloseChat.
		        chanTimestamp = Long.valueOf(jsonArray.get(2).toString());
		        chanNonce = jsonArray.get(3).toString();
		        loginSign = jsonArray.get(4).toString();
		        
		        // A cache hit sends straight away; a miss first creates a conversation whose
		        // members are the peer and this client.
		        AVIMConversation conv = chatInfoDic.get(clientId);
		        
		        if(conv==null)
		        {
		        	Log.i("SDK", clientId);
		        	
		        	client.createConversation(Arrays.asList(clientId,GetClientId()),"", null, false,true,new AVIMConversationCreatedCallback() {                
                       	@Override
                        public void done(AVIMConversation createdConversation, AVIMException e){
                       		if (e == null) 
                       		{
                       			// Caching before sending lets the next message to this peer skip
                       			// creation.
                       			AvosCloudManager.AddChatInfo(clientId,createdConversation);
                       			
                       			AVIMTextMessage avMsg = new AVIMTextMessage();
                   		        avMsg.setText(msg); 
                       			
                       			createdConversation.sendMessage(avMsg, new AVIMConversationCallback() { 	
                       				@Override
                       				public void done(AVIMException e) 
                       				{
                       					if (e == null) {
                       						// Send failures are not logged or reported on either
                       						// path.
                       						Log.i("SDK", "SendChatMsg Success");
                       					}
                       								}});
                       		}
                       		else
                       		{
                       			Log.i("SDK", e.toString());
                       		}
                        }});
		        }
		        else 
		        {
		        	AVIMTextMessage avMsg = new AVIMTextMessage();
			        avMsg.setText(msg); 
			        
		        	conv.sendMessage(avMsg, new AVIMConversationCallback() {
		            	@Override
		                public void done(AVIMException e) {
		        			if (e == null) {
								Log.i("SDK", "SendChatMsg Success");
		        			}
									}
			        	}); 
		        }
	    } 
		catch (JSONException e) 
		{  
		        e.printStackTrace();  
		}    
	}
	
	public static void UploadAudioClip(final String infoStr)
	{
		Log.i("SDK", "UploadAudioClip");

		try
		{
			// infoStr is the absolute local path; "Audio.txt" is the name given to the stored
			// file. A missing file ends here with a stack trace and no callback.
			final AVFile file = AVFile.withAbsoluteLocalPath("Audio.txt", infoStr);		
			 
			file.saveInBackground(new SaveCallback() {                            
				@Override
				public void done(AVException e) {
					// done runs whether or not e is null, and the URL is reported under
					// SetAudioClipPath.
					SdkManager.UnityCallBack("SetAudioClipPath", file.getUrl());
				}  
					});
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void UploadPhotoTex(final String infoStr)
	{
		Log.i("SDK", "UploadPhotoTex");
		
		try
		{
			// Same flow as UploadAudioClip, stored as "Tex.jpg" and reported under SetPhotoPath.
			final AVFile file = AVFile.withAbsoluteLocalPath("Tex.jpg", infoStr);		
			
			file.saveInBackground(new SaveCallback() {                            
				@Override
				public void done(AVException e) {
					SdkManager.UnityCallBack("SetPhotoPath", file.getUrl());
				}  
					});
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void UploadBattleLog(final String infoStr)
	{
		Log.i("SDK", "UploadBattleLog");
		
		try
		{
			// Same flow as UploadAudioClip, stored as "Battle.txt" and reported under
			// SetBattleLogPath.
			final AVFile file = AVFile.withAbsoluteLocalPath("Battle.txt", infoStr);		
			 
			file.saveInBackground(new SaveCallback() {                            
				@Override
				public void done(AVException e) {
					SdkManager.UnityCallBack("SetBattleLogPath", file.getUrl());
				}  
					});
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void UploadMoive(final String infoStr)
	{
		Log.i("SDK", "UploadMoive");
		
		try
		{
			// Same flow as UploadAudioClip, stored as "Moive.mov" and reported under SetMoivePath.
			final AVFile file = AVFile.withAbsoluteLocalPath("Moive.mov", infoStr);		
			 
			file.saveInBackground(new SaveCallback() {                            
				@Override
				public void done(AVException e) {
					SdkManager.UnityCallBack("SetMoivePath", file.getUrl());
				}  
					});
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	public  static class CustomMessageHandler extends AVIMMessageHandler{
		
	    /**
	     * 接收到消息后的处理逻辑
	     */
		@Override
	    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) 
	    {
	            // A text message is treated as JSON whose Info[0] is the sender's client id, and
	            // that conversation is cached for replies when the id is the message's sender. It is
	            // forwarded as ReceivePrivateChat even when parsing fails.
	            if(message instanceof AVIMTextMessage){
	            	String msg = ((AVIMTextMessage) message).getText();
	            	
	            	// 添加记录
	            	try {
				        JSONTokener jsonParser = new JSONTokener(msg);  

				        JSONObject jsonObj = (JSONObject) jsonParser.nextValue(); 
				        
				        JSONArray jsonArray = jsonObj.getJSONArray("Info");
				        
				        String clientId = jsonArray.get(0).toString();
				        
				        // Caching only when the embedded id equals the real sender keeps a
				        // conversation under its own sender's id.
				        if(clientId.equals(message.getFrom()))
				        	AddChatInfo(clientId,conversation);
			        } 
					catch (JSONException | ClassCastException e) 
					{  
					        e.printStackTrace();  
					}      
	            	
	                SdkManager.UnityCallBack("ReceivePrivateChat", msg);
	                return;
	            }
	    
            // Any non-text message is forwarded by its raw content under ReceiveChat.
            SdkManager.UnityCallBack("ReceiveChat", message.getContent());
	    }
	}
	
	/**
	 * Ignores its arguments and returns the stored static values. The login signature uses
	 * loginSign, while conversation and group signatures use joinSign, all with the same timestamp
	 * and nonce.
	 */
	public static class KeepAliveSignatureFactory implements SignatureFactory {
		
	    /**
	     * 登录签名
	     */
	    @Override
	    public Signature createSignature(String peerId, List<String> watchIds)
	            throws SignatureException 
	    {
	    	Log.i("SDK", "~~~createSignature");
		    Log.i("SDK", String.valueOf(chanTimestamp));
		    Log.i("SDK", chanNonce);
	    	
	    	Signature signature = new Signature();
	        // loginSign may have been replaced by the last SendChatMsg call, not only by
	        // ConnectChat.
	        signature.setSignature(loginSign);
	        signature.setTimestamp(chanTimestamp);
	        signature.setNonce(chanNonce);
	        return signature;
	    }
	
	    /**
	     * 对话操作签名
	     */
	    @Override
	    public Signature createConversationSignature(String convId, String peerId, List<String> targetPeerIds,
	            String action) throws SignatureException {
	    	
	    	Log.i("SDK", "~~~createConversationSignature");
		    Log.i("SDK", String.valueOf(chanTimestamp));
		    Log.i("SDK", chanNonce);
		   
	    	Signature signature = new Signature();
	        // joinSign is set only by ConnectChat, so every conversation operation, including
	        // creating one in SendChatMsg, reuses it.
	        signature.setSignature(joinSign);
	        signature.setTimestamp(chanTimestamp);
	        signature.setNonce(chanNonce);
	        return signature;
	    }
	
	    @Override
	    public Signature createGroupSignature(String groupId, String peerId, List<String> targetPeerIds, String action)
	            throws SignatureException {
	        
	    	Log.i("SDK", "~~~createGroupSignature");
	        
	    	Signature signature = new Signature();
	        signature.setSignature(joinSign);
	        signature.setTimestamp(chanTimestamp);
	        signature.setNonce(chanNonce);
	        return signature;
	    }
	
	}
}
