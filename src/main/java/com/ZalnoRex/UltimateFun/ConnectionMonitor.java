/*
 * Registers a broadcast receiver for connectivity changes on UltimateFun.context. On each
 * broadcast it recomputes the static connected flag from the active network. stop() unregisters
 * the receiver, so start and stop must be called in pairs.
 */
package com.ZalnoRex.UltimateFun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Watches network connectivity between start() (onCreate) and stop() (onDestroy), keeping whether
 * the device is connected.
 */
public class ConnectionMonitor extends BroadcastReceiver {
    private static ConnectionMonitor receiver=null;
    static boolean connected=false;

    public static void start(){
        receiver=new ConnectionMonitor();
        UltimateFun.context.registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void stop(){
        // The null check makes stop() do nothing when start() was never called or stop() has
        // already run.
        if(receiver!=null){
            UltimateFun.context.unregisterReceiver(receiver);
            receiver=null;
        }
    }

    @Override
    public void onReceive(Context context,Intent intent){
        NetworkInfo info=((ConnectivityManager)context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, info is null and connected becomes false.
        connected=info!=null&&info.isConnected();
    }
}
