package com.valtavo.lib.dialog;

/** Shown when the PRO check fails; its listeners let the user contact support or go on with the free version. */
public class ErrorProDialog {
    public interface ContactSupportListener {
        void onContact();
    }

    public interface FreeVersionListener {
        void onFree();
    }
}
