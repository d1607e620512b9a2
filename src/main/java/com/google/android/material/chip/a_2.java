package com.google.android.material.chip;

import android.widget.CompoundButton;

import com.valtavo.lib.feature.settings.PrivacySettingsActivity;

/** The app's consent-switch listener (mode 1, the only one): any switch change re-applies all five values. */
public final class a_2 implements CompoundButton.OnCheckedChangeListener {
    private final PrivacySettingsActivity screen;

    public a_2(PrivacySettingsActivity screen, int mode) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        PrivacySettingsActivity.applyConsentMode(screen);
    }
}
