/*
 * Handles clicks on the two key buttons, chosen by action. Action 0 opens the payment page through
 * an ACTION_VIEW intent. Any other value asks the host's interaction listener to open key
 * activation.
 */
package com.valtavo.lib.feature.removead;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class KeyButtonClickListener implements View.OnClickListener {
    public final int action;
    public final RemoveAdFragment fragment;

    public KeyButtonClickListener(RemoveAdFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://payments.example/payment"));
                fragment.getContext().startActivity(intent);
                break;
            case 1:
            default:
                fragment.interactionListener.openActivateKey();
        }
    }
}
