/*
 * Switches a factory mode and a factory test tool on and off by writing system properties, through
 * a lazily created singleton that keeps no state of its own.
 */
package com.dravazo.manager;

import android.os.SystemProperties;

public class ManufactoryManager {

	private static final String TAG = "ManufactoryManager";

	private static ManufactoryManager mManager;

	public static ManufactoryManager getManufactoryManager() {
		if (mManager != null) {
			return mManager;
		}

		mManager = new ManufactoryManager();
		return mManager;
	}

	private ManufactoryManager() {
	}

	/**
	 * Open and close write the same two properties with opposite values: "on" with 1, or "standby"
	 * with 0.
	 */
	public void openManufactoryMode() {
        SystemProperties.set("ubootenv.var.powermode","on");
        SystemProperties.set("ubootenv.var.manumode","1");
	}

	public void closeManufactoryMode() {
		SystemProperties.set("ubootenv.var.powermode","standby");
		SystemProperties.set("ubootenv.var.manumode","0");
	}

	public void startManufactoryTool() {
		SystemProperties.set("sys.factorytest","1");
	}

	public void stopManufactoryTool() {
		SystemProperties.set("sys.factorytest","0");
	}
}
