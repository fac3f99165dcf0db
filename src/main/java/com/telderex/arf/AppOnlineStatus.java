/*
 * Reports whether the device has a usable network connection through one shared instance.
 * getInstance stores the application context statically, and isOnline reads it to query the active
 * network.
 */
package com.telderex.arf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class AppOnlineStatus {

    boolean connected=false;
    ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;

    static Context context = null;
    private static AppOnlineStatus instance = new AppOnlineStatus();
    public static AppOnlineStatus getInstance(Context ctx) {
        context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline(){
        try{

            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // True only when an active network exists, is available and is connected; no active
            // network yields false.
            connected = netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
            return connected;
        }
        catch (Exception e)
        {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // On an exception, the last stored result is returned, which is false if no check has
        // succeeded yet.
        return connected;
    }
    
}
