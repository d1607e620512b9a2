package com.valtavo.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.valtavo.lib.status.VpnStatusService;

/** Tells the status notification (VpnStatusService, when it runs) that the VPN state changed; posts the disconnect notice when asked for. */
public final class VpnStatusProvider {
    /** The state last told, so that only a connection that was up counts as disconnected. */
    private static boolean lastConnected;

    private VpnStatusProvider() {
    }

    public static void setConnected(boolean connected) {
        Context context = App.getInstance();
        if (context == null) return;
        if (lastConnected && !connected && context.getSharedPreferences(SettingPreferences.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("key_disconnect_notify", false)) VpnStatusService.notifyDisconnected(context);
        lastConnected = connected;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(VpnStatusService.class.getName())) {
                context.startService(new Intent(context, VpnStatusService.class).putExtra(VpnStatusService.EXTRA_CONNECTED, connected));
                return;
            }
        }
    }
}
