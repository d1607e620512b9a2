package com.valtavo.lib.injection;

import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.dashboard.DashboardPresenter;
import com.valtavo.lib.feature.dashboard.DashboardPresenterImpl;
import com.valtavo.lib.feature.naviagation.NavigationActivity;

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

    @Binds
    abstract DashboardPresenter dashboardPresenter(DashboardPresenterImpl impl);
}
