/*
 * Hands each accepted value to its target according to mode: modes 0 and 1 both pass it to an
 * ActivityResultDispatcher's invoke, and any other mode passes it to DNSOutput.j.
 */
package com.wg;

import java.util.function.Consumer;

import org.xbill.DNS.DNSOutput;

public final class CallbackConsumer implements Consumer {
   // Selects how accept() handles its argument
   public final int mode;
   public final Object target;

   public CallbackConsumer(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void accept(Object value) {
      int mode = this.mode;
      Object target = this.target;
      switch(mode) {
      case 0:
         ActivityResultDispatcher dispatcher = (ActivityResultDispatcher)target;
         WireGuardVpnService service = WireGuardVpnService.instance;
         dispatcher.invoke(value);
         break;
      case 1:
         ActivityResultDispatcher secondDispatcher = (ActivityResultDispatcher)target;
         WireGuardVpnService secondService = WireGuardVpnService.instance;
         secondDispatcher.invoke(value);
         break;
      // The value must be an Integer here; anything else throws ClassCastException.
      default:
         ((DNSOutput)target).j((Integer)value);
      }
   }
}
