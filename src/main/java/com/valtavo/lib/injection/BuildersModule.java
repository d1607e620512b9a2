package com.valtavo.lib.injection;

import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.settings.PrivacySettingsActivity;
import com.valtavo.lib.feature.settings.SettingFragment;
import com.valtavo.lib.feature.settings.SettingPresenter;
import com.valtavo.lib.feature.settings.SettingPresenterImpl;
import com.valtavo.lib.feature.vpndiagnostics.GpsMockFragment;

import dagger.Binds;
import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** One injector for each activity and fragment that injects itself. */
@Module
public abstract class BuildersModule {
    @ContributesAndroidInjector
    abstract NavigationActivity navigationActivity();

    @ContributesAndroidInjector
    abstract DashboardFragment dashboardFragment();

    @ContributesAndroidInjector
    abstract SettingFragment settingFragment();

    @ContributesAndroidInjector
    abstract PrivacySettingsActivity privacySettingsActivity();

    @ContributesAndroidInjector
    abstract GpsMockFragment gpsMockFragment();

    @Binds
    abstract SettingPresenter settingPresenter(SettingPresenterImpl impl);
}
