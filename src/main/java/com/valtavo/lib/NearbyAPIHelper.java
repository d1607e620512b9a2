package com.valtavo.lib;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.lib.data.pojo.MenuItem;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Servers near the user for the manually added list: asks the backend (GET api/nearby?key=apiKey,
 * a JSON list of {name, goId}) once, off the main thread, and reports each server to listener on
 * the handler's thread (the main thread when handler is null).
 */
public class NearbyAPIHelper {
    public Function1<MenuItem, Unit> listener;

    public NearbyAPIHelper(Activity activity, String apiKey, Handler handler) {
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        Gson gson = new Gson();
        String url = new SettingPreferences(activity, gson).getApiBaseUrl() + "api/nearby?key=" + Uri.encode(apiKey);
        new Thread(() -> {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                List<MenuItem> servers = gson.fromJson(response.body().string(), new TypeToken<List<MenuItem>>() { }.getType());
                for (MenuItem server : servers) {
                    target.post(() -> {
                        if (listener != null) listener.invoke(server);
                    });
                }
            } catch (Exception e) {
                Log.w(App.logTag, "nearby servers: " + e);
            }
        }).start();
    }
}
