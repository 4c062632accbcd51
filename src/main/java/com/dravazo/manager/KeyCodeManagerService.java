/*
 * Bridges a remote key service to local KeyCodeListener objects. While at least one local listener
 * exists, one KeyCodeTListener callback stays registered with the remote service. Each key value
 * it receives is posted as a Message's what field to a handler on a private HandlerThread. That
 * handler calls onKeyCodeDown on every listener while holding the instance lock, the same lock
 * used by register, unregister and send.
 */
package com.dravazo.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

public class KeyCodeManagerService {
	private final String TAG = "KeyCodeManagerService";

	private int moduleId;
	private int regFlag;

	private static IKeyCodeService mKeyCodeService;
	private Handler mSendHandler;
	private ArrayList<KeyCodeListener> sListeners = new ArrayList<KeyCodeListener>();
	private HandlerThread handlerThread = new HandlerThread("KeyCodeHandler_thread");

	public KeyCodeManagerService() {
		Log.i(TAG, "Start new KeyCodeManagerService .....");
		mKeyCodeService = IKeyCodeService.Stub.asInterface(ServiceManager.getService("KeyCodeService"));
		moduleId = -1;
		regFlag = 0;
		handlerThread.start();
		mSendHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Registering and unregistering lock the service too, so the list cannot change here.
				synchronized (KeyCodeManagerService.this) {
					for (int i = 0; i < sListeners.size(); i++) {
						KeyCodeListener ks = sListeners.get(i);
						ks.onKeyCodeDown(msg.what);
					}
				}
			}
		};
	}

	private int registerTListener(Handler handler) {
		int cl = -1;
		try {
			KeyCodeTListener kl = new KeyCodeTListener(handler);
			if (mKeyCodeService == null)
				return -1;
			// The returned id becomes moduleId for the later unregister. It stays -1 when the
			// service is absent or the call throws RemoteException.
			cl = mKeyCodeService.registerKeyCodeListener(kl);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return cl;
	}

	private int unregisterTListener(int moduleId) {
		int cl = -1;

		try {
			if (mKeyCodeService == null)
				return -1;
			cl = mKeyCodeService.unregisterKeyCodeListener(moduleId);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return cl;
	}

	public synchronized void sendKeyCodeDown(int keyValue) {
		try {
			 mKeyCodeService.sendKeyCodeDown(keyValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public synchronized int regCallBackListener(KeyCodeListener listener) {
		int i = 0;
		if (listener == null) {
			Log.e(TAG, "error, Keycode module register CallBack KeyCodeListener fail!");
			return -1;
		}

		// Only the first listener triggers remote registration. If the returned id is -1,
		// unregister later skips the remote call.
		if (sListeners.isEmpty()) {
			moduleId = registerTListener(mSendHandler);
			regFlag = 1;
		}

		// Duplicates are found by reference; adding the same object again returns -1 and leaves
		// the list unchanged.
		for (i = 0; i < sListeners.size(); i++) {
			if (sListeners.get(i) == listener) {
				Log.e(TAG, "error, this KeyCodeListener is registered!");
				return -1;
			}
		}

		sListeners.add(listener);

		return 0;
	}

	public synchronized int unregCallBackListener(KeyCodeListener listener) {
		if (listener == null) {
			Log.e(TAG, "error, Keycode module unregister CallBack KeyCodeListener fail!");
			return -1;
		}
		// remove uses equals and changes nothing for a listener that was never added, yet 0 is
		// still returned.
		sListeners.remove(listener);

		if (sListeners.isEmpty() && moduleId != -1 && regFlag == 1) {
			unregisterTListener(moduleId);
			moduleId = -1;
			regFlag = 0;
		}

		return 0;
	}

	private class KeyCodeTListener extends IKeyCodeTListener.Stub {

		private final Handler mh;

		public KeyCodeTListener(Handler h) {
			mh = h;
		}

		/**
		 * Runs on a Binder thread; posting moves delivery to the handler thread.
		 */
		public void onKeyCodeTDown(int keyvalue) throws RemoteException {
			if (mh != null) {
				Message m = Message.obtain();
				m.what = keyvalue;
				mh.sendMessage(m);
			}
		}

	}
}
