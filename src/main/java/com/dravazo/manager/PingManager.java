/*
 * Static, class-synchronized facade over one lazily created PingManagerService. It forwards
 * listener registration, status reads and status sends, and because the lazy getter is reached
 * only from these synchronized methods, the service is built once.
 */
package com.dravazo.manager;

public final class PingManager {
    private static final String TAG = "PingManager";
    private static PingManagerService sPingManager;
    private static PingManagerService getPingServiceManager() {
        if (sPingManager != null) {
            return sPingManager;
        }
        sPingManager = new PingManagerService();
        return sPingManager;
    }
    public static final int EQ_UPDATE_CMD = 0x00030000;
    public static synchronized int regCallBackListener(PingListener listener) {
        return getPingServiceManager().regCallBackListener(listener);
    }
    public static synchronized int unregCallBackListener(PingListener listener) {
        return getPingServiceManager().unregCallBackListener(listener);
    }
    /**
     * Returns the service's status, or -1 when the remote call fails.
     */
    public static synchronized int getPingStatus() {
        return getPingServiceManager().getPingStatus();
    }
    public static synchronized void sendPingStatus(int pingStatus) {
        getPingServiceManager().sendPingStatus(pingStatus);
    }

}
