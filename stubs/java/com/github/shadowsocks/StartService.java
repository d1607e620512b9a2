// Stand-in for shadowsocks-android core's start contract: asks for VPN consent when needed, then starts
// the engine (Core.startService). The result is true when the engine was asked to start.
package com.github.shadowsocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import androidx.activity.result.contract.ActivityResultContract;

public final class StartService extends ActivityResultContract<Void, Boolean> {
    private Context context;

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, Void input) {
        if (VpnService.prepare(context) != null) return null;
        Core.startService(context);
        return new SynchronousResult<>(true);
    }

    @Override
    public Intent createIntent(Context context, Void input) {
        this.context = context.getApplicationContext();
        return VpnService.prepare(context);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            ShadowsocksConnection.report(ShadowsocksConnection.State.Stopped, null, "VPN permission denied");
            return false;
        }
        Core.startService(context);
        return true;
    }
}
