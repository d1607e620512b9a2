package com.valtavo.lib.injection;

import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.filter.FilterFragment;
import com.valtavo.lib.feature.filter.FilterPresenter;
import com.valtavo.lib.feature.filter.FilterPresenterImpl;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.vpndiagnostics.VpnDiagnosticsFragment;
import com.valtavo.lib.feature.vpndiagnostics.WebRtcCheckFragment;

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
    abstract FilterFragment filterFragment();

    @Binds
    abstract FilterPresenter filterPresenter(FilterPresenterImpl impl);

    @ContributesAndroidInjector
    abstract VpnDiagnosticsFragment vpnDiagnosticsFragment();

    @ContributesAndroidInjector
    abstract WebRtcCheckFragment webRtcCheckFragment();
}
