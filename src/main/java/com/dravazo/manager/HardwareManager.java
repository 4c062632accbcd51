/*
 * Exposes hardware feature flags and product slot values through a lazily created singleton whose
 * private constructor builds one HardwareManagerService. Each query is synchronized on the
 * instance and forwards to that service. Feature checks fall back to false and slot queries to -1
 * when the service field is unset.
 */
package com.dravazo.manager;

public class HardwareManager {

    private final String TAG = "HardwareManager";

    private static HardwareManager hManager;
    /**
     * Static, but assigned in the constructor, so it is set once the first getHardwareManager call
     * builds the instance.
     */
    private static HardwareManagerService hManagerService;

    private HardwareManager(){
        hManagerService = new HardwareManagerService();
    }

    public static HardwareManager getHardwareManager(){
        if(hManager != null){
            return hManager;
        }

        hManager = new HardwareManager();
        return hManager;
    }

    public synchronized boolean isHardwareDolby() {
        if(hManagerService == null) {
            return false;
        }
        return hManagerService.isHardwareDolby();
    }

    public synchronized boolean isHardwareDTV(){
        if(hManagerService == null) {
            return false;
        }
        return hManagerService.isHardwareDTV();
    }

    public synchronized boolean isHardwareATV(){
        if(hManagerService == null) {
            return false;
        }
        return hManagerService.isHardwareATV();
    }
    public synchronized int getProductUsbSlot(){
        if(hManagerService == null) {
            return -1;
        }
        return hManagerService.getProductUsbSlot();
    }
    public synchronized int getProductHdmiSlot(){
        if(hManagerService == null) {
            return -1;
        }
        return hManagerService.getProductHdmiSlot();
    }
    public synchronized int getProductAvSlot(){
        if(hManagerService == null) {
            return -1;
        }
        return hManagerService.getProductAvSlot();
    }
}
