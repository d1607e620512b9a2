package com.valtavo.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.valtavo.lib.status.VpnStatusService;

/** Tells the status notification (VpnStatusService, when it runs) that the VPN state changed. */
public final class VpnStatusProvider {
    private VpnStatusProvider() {
    }

    public static void setConnected(boolean connected) {
        Context context = App.getInstance();
        if (context == null) return;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(VpnStatusService.class.getName())) {
                context.startService(new Intent(context, VpnStatusService.class).putExtra(VpnStatusService.EXTRA_CONNECTED, connected));
                return;
            }
        }
    }
}
