package com.valtavo.lib.injection;

import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.feature.dashboard.DashboardFragment;
import com.valtavo.lib.feature.naviagation.NavigationActivity;
import com.valtavo.lib.feature.removead.RemoveAdFragment;
import com.valtavo.lib.feature.removead.RemoveAdPresenter;
import com.valtavo.lib.feature.removead.RemoveAdPresenterImpl;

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
    abstract RemoveAdFragment removeAdFragment();

    @ContributesAndroidInjector
    abstract BannerActivity bannerActivity();

    @Binds
    abstract RemoveAdPresenter removeAdPresenter(RemoveAdPresenterImpl impl);
}
