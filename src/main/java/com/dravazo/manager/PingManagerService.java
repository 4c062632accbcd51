/*
 * Connects local PingListener objects to the remote "pingwanservice". While any listener is
 * registered, one PingWanListener callback is registered remotely. Each status it receives is
 * posted as a Message's what field to a handler thread, which calls onPingChanged on every
 * listener under the instance lock. Status reads and sends go straight to the remote service, and
 * all public methods are synchronized on the instance.
 */
package com.dravazo.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.ArrayList;

public class PingManagerService {
	private final String TAG = "PingManagerService";

	private int moduleId;
	private int regFlag;

	private static IPingWanService mPingWanService;
	private Handler mSendHandler;
	private ArrayList<PingListener> sListeners = new ArrayList<PingListener>();
	private HandlerThread handlerThread = new HandlerThread("PingHandler_thread");

	public PingManagerService() {
		Log.i(TAG, "Start new PingManagerService .....");
		mPingWanService = IPingWanService.Stub.asInterface(ServiceManager
				.getService("pingwanservice"));
		// A missing service is only logged. Later remote calls then throw and are caught, and
		// registration yields id -1.
		if (mPingWanService == null) {
			Log.e(TAG, "----------------mPingWanService = " + mPingWanService);
		}
		moduleId = -1;
		regFlag = 0;
		handlerThread.start();
		mSendHandler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Registering and unregistering lock the service too, so the list cannot change here.
				synchronized (PingManagerService.this) {
					for (int i = 0; i < sListeners.size(); i++) {
						PingListener ks = sListeners.get(i);
						ks.onPingChanged(msg.what);
					}
				}
			}
		};
	}

	private int registerTListener(Handler handler) {
		int cl = -1;
		try {
			PingWanListener kl = new PingWanListener(handler);
			if (mPingWanService == null)
				return -1;
			cl = mPingWanService.registerPingWanListener(kl);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		return cl;
	}

	private int unregisterTListener(int moduleId) {
		int cl = -1;

		try {
			if (mPingWanService == null)
				return -1;
			cl = mPingWanService.unregisterPingWanListener(moduleId);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		return cl;
	}

	public synchronized int regCallBackListener(PingListener listener) {
		int i = 0;
		if (listener == null) {
			Log.e(TAG, "error, Ping module register CallBack PingListener fail!");
			return -1;
		}

		// The first listener registers the remote callback; its id, or -1 on failure, is kept for
		// the later unregister.
		if (sListeners.isEmpty()) {
			moduleId = registerTListener(mSendHandler);
			regFlag = 1;
		}

		// Compared by reference: re-adding the same object returns -1 and is not stored twice.
		for (i = 0; i < sListeners.size(); i++) {
			if (sListeners.get(i) == listener) {
				Log.e(TAG, "error, this PingListener is registered!");
				return -1;
			}
		}

		sListeners.add(listener);

		return 0;
	}

	public synchronized int unregCallBackListener(PingListener listener) {
		if (listener == null) {
			Log.e(TAG, "error, Ping module unregister CallBack PingListener fail!");
			return -1;
		}

		sListeners.remove(listener);

		// Drops the remote callback only when the last listener leaves and a valid id exists. Both
		// fields then reset, so the next register registers remotely again.
		if (sListeners.isEmpty() && moduleId != -1 && regFlag == 1) {
			unregisterTListener(moduleId);
			moduleId = -1;
			regFlag = 0;
		}

		return 0;
	}

	/**
	 * Any exception, a missing service included, yields -1, so callers see -1 both for a failure
	 * and for a remote status of -1.
	 */
	public synchronized int getPingStatus() {
		int mPingStatus = -1;
		try {
			Log.e(TAG, "trace----------getPingStatus-----------1");
			mPingStatus = mPingWanService.getPingWanStatus();
			Log.e(TAG, "trace----------getPingStatus-----------2");
			return mPingStatus;
		} catch (Exception e) {
			Log.e(TAG, "trace----------getPingStatus-----------Exception");
			e.printStackTrace();
		}

		return -1;
	}

	public synchronized void sendPingStatus(int pingStatus) {
		try {

			 mPingWanService.sendPingBraodStatus(pingStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class PingWanListener extends IPingWanListener.Stub {

		private final Handler mh;

		public PingWanListener(Handler h) {
			mh = h;
		}

		/**
		 * Called on a Binder thread; posting the status hands delivery to the handler thread.
		 */
		public void onPingWanChanged(int pingsatus) throws RemoteException {

			if (mh != null) {
				Message m = Message.obtain();
				m.what = pingsatus;
				mh.sendMessage(m);
			}

		}
	}
}
