package com.google.firebase.installations;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.valtavo.lib.App;

/** The app's log of the in-app review flow: mode 22 when it completes, 23 when it fails. */
public final class c_2 implements OnCompleteListener<Void>, OnFailureListener {
    private final int mode;

    public c_2(int mode) {
        this.mode = mode;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        if (mode == 22) Log.d(App.logTag, "review flow completed");
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        if (mode == 23) Log.w(App.logTag, "review flow failed", e);
    }
}
