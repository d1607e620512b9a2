/*
 * Static platform helpers: one turns on TLS session tickets for an SSLSocket, the other promotes a
 * VPN status service to the foreground under notification ID 1235 with the special-use type.
 */
package net.valtavo.compat;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.net.ssl.SSLSockets;

import com.valtavo.lib.status.VpnStatusService;

import javax.net.ssl.SSLSocket;

public abstract class ServiceCompat {
   public static void enableSessionTickets(SSLSocket socket) {
      SSLSockets.setUseSessionTickets(socket, true);
   }

   public static void startForegroundNotification(VpnStatusService service, Notification notification) {
      service.startForeground(1235, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
   }
}
