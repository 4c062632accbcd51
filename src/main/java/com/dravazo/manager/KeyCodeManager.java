/*
 * Offers static, class-synchronized entry points for registering key callbacks and sending key
 * values, all forwarding to one KeyCodeManagerService created on first use. The lazy getter is
 * called only from these synchronized static methods, so the service is built under the class lock
 * and only once.
 */
package com.dravazo.manager;

public class KeyCodeManager {
	private static KeyCodeManagerService sKeyManager;
	private static final String TAG = "PmInstallManager";

	public static final String ACTION_DRAVAZO_KEYCODE = "com.dravazo.keycode";
	public static final String KEYCODE_CONTENT_FLAG = "KeyCode";
	public static final String KEYCODE_VALUE_FLAG = "value";
	
	public static final int KEYCODE_TV_VIDEO = 0x802;
	public static final int KEYCODE_TV_GAME = 0x803;
	public static final int KEYCODE_TV_APP = 0x804;
	public static final int KEYCODE_TV_HDVIDEO = 0x805;
	public static final int KEYCODE_TV_MICROPHONE = 0x806;
	
	public static final int KEYCODE_TV_CLEARCACHE = 0x808;
	public static final int KEYCODE_TV_SOURCE = 0x809;
	public static final int KEYCODE_TV_SHORTCUT1 = 0x80C;
	
	public static final int KEYCODE_TV_BT_TIPS = 0x817;
	public static final int KEYCODE_TV_BT_PAIR = 0x818;
	public static final int KEYCODE_TV_RESET = 0x819;
	public static final int KEYCODE_TV_RED = 0x81A;
	public static final int KEYCODE_TV_BLUE = 0x81B;
	public static final int KEYCODE_TV_YELLOW = 0x81C;
	public static final int KEYCODE_TV_MODE = 0x81D;
	
	/**
	 * Building the service starts its handler thread and looks up the remote key service, so this
	 * cost falls on the first register, unregister or send call.
	 */
	private static KeyCodeManagerService getKeyCodeServiceManager() {
		if (sKeyManager != null) {
			return sKeyManager;
		}

		sKeyManager = new KeyCodeManagerService();
		return sKeyManager;
	}

	/**
	 * Returns the service's result: 0 when added, -1 for a null or already registered listener.
	 */
	public static synchronized int regCallBackListener(KeyCodeListener listener) {
		return getKeyCodeServiceManager().regCallBackListener(listener);
	}

	public static synchronized int unregCallBackListener(KeyCodeListener listener) {
		return getKeyCodeServiceManager().unregCallBackListener(listener);
	}

	public static synchronized void sendKeyCodeDown(int keyValue) {
		getKeyCodeServiceManager().sendKeyCodeDown(keyValue);
	}

}
