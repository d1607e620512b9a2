package com.valtavo.lib.injection;

import android.content.Context;

import com.google.gson.Gson;
import com.valtavo.lib.App;

import dagger.Module;
import dagger.Provides;

/** Application-wide objects, and the presenters of the screens. */
@Module
public class AppModule {
    @Provides
    static Context context(App app) {
        return app;
    }

    @Provides
    static Gson gson() {
        return new Gson();
    }
}
