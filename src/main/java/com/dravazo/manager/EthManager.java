/*
 * Wraps the platform "ethernet" system service in a lazily created singleton. It forwards the
 * enable switch, the state query and the DHCP query, and turns any exception into a printed stack
 * trace and a default result.
 */
package com.dravazo.manager;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.ethernet.EthernetManager;

public class EthManager {
    private static EthManager ethManager;
    private EthernetManager mEthernetManager;
    private final String TAG="EthManager";
    private EthManager(Context context){
        mEthernetManager=(EthernetManager)context.getSystemService("ethernet");
    }
    /**
     * Only the context from the first call reaches the constructor; later calls return the same
     * instance and their context is ignored.
     */
    public static EthManager getEthManager(Context context){
        if(ethManager!=null) {
            return ethManager;
        }
        ethManager= new EthManager(context);
        return ethManager;
    }
    public void setEthEnabled(boolean enabled){
        try{
            mEthernetManager.setEthEnabled(enabled);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public int getEthState(){
        try{
            return mEthernetManager.getEthState();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when the service call throws, so callers get 0 for a failure as well as for
        // a real state of 0.
        return 0;
    }

    public DhcpInfo getDhcpInfo(){
        try{
            return mEthernetManager.getDhcpInfo();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Null here means the call failed.
        return null;
    }
}
