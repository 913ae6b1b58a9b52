package tw.soldevel.andgp.ttdbl;

import com.unity3d.player.UnityPlayer;

public class SdkManager {
	// Set by the game, as Unity's AndroidJavaClass.SetStatic does.
	public static String serverIdStr;
	public static String uid;
	
	public static void UnityCallBack(String method, String msg)
	{
		UnityPlayer.UnitySendMessage("SdkManager", method, msg);
	}
}
