/*
 * Defines a Binder IPC contract for fetching a certificate, a Bundle and signatures over byte
 * arrays. Stub runs on the serving side: onTransact maps transaction codes 1 to 4 onto sign,
 * getCertificate, getBundle and signWithBundle, and writes each result into the reply. Proxy runs
 * on the calling side and encodes each method into a parcel sent to a remote IBinder under the
 * same code. Both sides share one layout: interface token, then a string that Proxy writes as null
 * and Stub reads and ignores, then the arguments. Default answers every call with null.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ExternalCertificateProvider extends IInterface {
   byte[] getCertificate() throws RemoteException;

   Bundle getBundle() throws RemoteException;

   byte[] sign(byte[] data) throws RemoteException;

   byte[] signWithBundle(byte[] data, Bundle extras) throws RemoteException;

   public abstract static class Stub extends Binder implements ExternalCertificateProvider {
      public static final int DEFAULT_VALUE;

      static {
         DEFAULT_VALUE = 0;
      }

      public final IBinder asBinder() {
         return this;
      }

      /**
       * Returns true for each code it handles; codes 1 to 4 each write a no-exception header
       * before the result, and any other code goes to Binder.onTransact.
       */
      public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            // enforceInterface throws a SecurityException when the caller's token names a
            // different interface, so a mismatched client is rejected before any method runs.
            data.enforceInterface("de.blinkt.openvpn.core.ExternalCertificateProvider");
         }

         byte[] result;
         // Interface descriptor query
         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("de.blinkt.openvpn.core.ExternalCertificateProvider");
            return true;
         } else if (code != 1) {
            if (code != 2) {
               if (code != 4) {
                  if (code != 3) {
                     return super.onTransact(code, data, reply, flags);
                  } else {
                     // Consumes the placeholder string so the read position lines up with what
                     // Proxy wrote after the token.
                     data.readString();
                     Bundle bundle = this.getBundle();
                     reply.writeNoException();
                     // The 1 tells the reader that a Bundle follows, matching the readInt test in
                     // Proxy.getBundle.
                     reply.writeInt(1);
                     bundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                     return true;
                  }
               } else {
                  data.readString();
                  byte[] input = data.createByteArray();
                  Bundle extras;
                  // A nonzero marker means the caller wrote a Bundle; zero leaves extras null.
                  if (data.readInt() != 0) {
                     extras = Bundle.CREATOR.createFromParcel(data);
                  } else {
                     extras = null;
                  }

                  result = this.signWithBundle(input, extras);
                  reply.writeNoException();
                  reply.writeByteArray(result);
                  return true;
               }
            } else {
               data.readString();
               result = this.getCertificate();
               reply.writeNoException();
               reply.writeByteArray(result);
               return true;
            }
         } else {
            data.readString();
            byte[] input = data.createByteArray();
            result = this.sign(input);
            reply.writeNoException();
            reply.writeByteArray(result);
            return true;
         }
      }

      /**
       * Each method obtains two parcels, writes the shared layout and transacts synchronously
       * under its code; readException then rethrows any exception the remote side reported before
       * the result is read, and finally recycles both parcels on every path.
       */
      public static class Proxy implements ExternalCertificateProvider {
         /**
          * Binder of the remote Stub; it must be set before any call, since every method transacts
          * through it.
          */
         public IBinder remote;

         public final IBinder asBinder() {
            return this.remote;
         }

         public final byte[] getCertificate() throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            try {
               request.writeInterfaceToken("de.blinkt.openvpn.core.ExternalCertificateProvider");
               request.writeString((String)null);
               // Code 2 is the getCertificate slot in Stub.onTransact; flags 0 make this a two-way
               // call that blocks until the reply arrives.
               this.remote.transact(2, request, response, 0);
               response.readException();
               return response.createByteArray();
            } finally {
               response.recycle();
               request.recycle();
            }
         }

         public final Bundle getBundle() throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();
            try {
               request.writeInterfaceToken("de.blinkt.openvpn.core.ExternalCertificateProvider");
               request.writeString((String)null);
               this.remote.transact(3, request, response, 0);
               response.readException();
               // A zero marker yields null; otherwise the Bundle is rebuilt from the reply.
               return response.readInt() != 0 ? Bundle.CREATOR.createFromParcel(response) : null;
            } finally {
               response.recycle();
               request.recycle();
            }
         }

         public final byte[] sign(byte[] data) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();

            byte[] result;
            try {
               request.writeInterfaceToken("de.blinkt.openvpn.core.ExternalCertificateProvider");
               request.writeString((String)null);
               request.writeByteArray(data);
               this.remote.transact(1, request, response, 0);
               response.readException();
               result = response.createByteArray();
            } finally {
               response.recycle();
               request.recycle();
            }

            return result;
         }

         public final byte[] signWithBundle(byte[] data, Bundle extras) throws RemoteException {
            Parcel request = Parcel.obtain();
            Parcel response = Parcel.obtain();

            byte[] result;
            try {
               request.writeInterfaceToken("de.blinkt.openvpn.core.ExternalCertificateProvider");
               request.writeString((String)null);
               request.writeByteArray(data);
               // Always writes the present marker, so extras must be non-null; writeToParcel on
               // null throws NullPointerException.
               request.writeInt(1);
               extras.writeToParcel(request, 0);
               this.remote.transact(4, request, response, 0);
               response.readException();
               result = response.createByteArray();
            } finally {
               response.recycle();
               request.recycle();
            }

            return result;
         }
      }
   }

   class _Parcel {
   }

   /**
    * Fallback implementation in which every method, asBinder included, returns null without any
    * IPC.
    */
   class Default implements ExternalCertificateProvider {
      public final IBinder asBinder() {
         return null;
      }

      public final byte[] getCertificate() {
         return null;
      }

      public Bundle getBundle() {
         return null;
      }

      public final byte[] sign(byte[] data) {
         return null;
      }

      public final byte[] signWithBundle(byte[] data, Bundle extras) {
         return null;
      }
   }
}
