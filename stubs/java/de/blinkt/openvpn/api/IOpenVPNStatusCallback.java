// Stand-in for OpenVPN for Android's external API status callback (AIDL interface).
package de.blinkt.openvpn.api;

import android.os.RemoteException;

public interface IOpenVPNStatusCallback {
    void newStatus(String uuid, String state, String message, String level) throws RemoteException;
}
