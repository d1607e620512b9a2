// Stand-in for shadowsocks-android core's DirectBoot: getDeviceProfile() gives the profile kept for a start at boot,
// which is the active one (null when none).
package com.github.shadowsocks.utils;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.Profile;

public final class DirectBoot {
    public static Profile getDeviceProfile() {
        return Core.activeProfile();
    }
}
