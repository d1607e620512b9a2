// Stand-in for OpenVPN for Android's external API (the AIDL service an app binds to); see OpenVpnApiEngine.
package de.blinkt.openvpn.api;

import android.content.Intent;
import android.os.RemoteException;

public interface IOpenVPNAPIService {
    /** The VPN consent intent to start for a result, or null when consent is already given. */
    Intent prepareVPNService() throws RemoteException;

    /** Starts a connection from the text of an .ovpn config. */
    void startVPN(String inlineConfig) throws RemoteException;

    void disconnect() throws RemoteException;

    void registerStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void unregisterStatusCallback(IOpenVPNStatusCallback callback) throws RemoteException;

    void setForegrounded(boolean foregrounded) throws RemoteException;
}
