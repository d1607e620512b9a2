/*
 * Turns the checked radio button id from the dialog's filter group into a Filter constant and
 * passes it to the dialog's applyFilter.
 */
package com.valtavo.lib.view;

import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.valtavo.lib.feature.serverlist.Filter;

import vpn.kazakhstan_tap2free.R;

public final class RadioFilterListener implements RadioGroup.OnCheckedChangeListener {
    public final ServerListDialog dialog;

    public RadioFilterListener(@NonNull ServerListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The ids are distinct, so at most one branch runs; an unmatched id, such as -1 when the
        // group is cleared, applies nothing.
        if(checkedId == R.id.rbAll) dialog.applyFilter(Filter.ALL);
        if(checkedId == R.id.rbPro) dialog.applyFilter(Filter.PRO);
        if(checkedId == R.id.rbFree) dialog.applyFilter(Filter.FREE);
        if(checkedId == R.id.rbFast) dialog.applyFilter(Filter.FAST);
    }
}
