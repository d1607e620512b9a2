package net.valtavo.compat;

import android.app.Notification;
import android.net.ssl.SSLSockets;

import com.valtavo.lib.status.VpnStatusService;

import javax.net.ssl.SSLSocket;

/**
 * Both methods call APIs added in API 29, so callers must be on that level or newer.
 */
public abstract class ServiceCompat {
   public static void enableSessionTickets(SSLSocket socket) {
      SSLSockets.setUseSessionTickets(socket, true);
   }

   public static void startForegroundNotification(VpnStatusService service, Notification notification) {
      // 1073741824 is the special-use foreground service type
      service.startForeground(1235, notification, 1073741824);
   }
}
