/*
 * Caches JSON responses in a private shared preferences file named "net_json_cache".
 * getJsonFromNet downloads a URL on the shared background pool, stores the body under its key,
 * then hands it (or, on a failed refresh, the stored copy) to the callback registered for that
 * key. Expiry is tracked separately, as an absolute deadline in milliseconds that setNetApiMaxAge
 * saves under an expiry key and isExpires and isMaxSet read back.
 */
package com.cynefen.videoeditor.material.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynefen.videoeditor.material.util.AppExecutor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps the last JSON fetched for a key, with an expiry time per expiry key, in shared preferences.
 * A fetch runs on the app executor and reports to the callback set for its key.
 */
public class NetJsonCache {

    public interface CacheCallback {
        void jsonDown(String json);

        void dataError();
    }

    private static NetJsonCache instance;
    private final SharedPreferences preferences;
    /**
     * Synchronized because setCacheCallback runs on the caller's thread while fetch workers read
     * the map. There is one callback per key, and a later call for the same key replaces the
     * earlier one.
     */
    private final Map<String, CacheCallback> callbacks = Collections.synchronizedMap(new HashMap<String, CacheCallback>());
    private final OkHttpClient client = new OkHttpClient();

    private NetJsonCache(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("net_json_cache", Context.MODE_PRIVATE);
    }

    public static synchronized NetJsonCache getInstance(Context context) {
        if (instance == null) {
            instance = new NetJsonCache(context);
        }
        return instance;
    }

    public void setCacheCallback(String key, CacheCallback callback) {
        callbacks.put(key, callback);
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    public void setNetApiMaxAge(Context context, String expiresKey, long maxAgeMs) {
        // Stores the deadline rather than the age: a maxAgeMs of 3600000 set at time T saves T +
        // 3600000.
        preferences.edit().putLong(expiresKey, System.currentTimeMillis() + maxAgeMs).apply();
    }

    public boolean isExpires(Context context, String expiresKey) {
        // An expiry key that was never set reads as 0, so it counts as expired straight away.
        return System.currentTimeMillis() >= preferences.getLong(expiresKey, 0);
    }

    public boolean isMaxSet(Context context, String expiresKey) {
        return preferences.contains(expiresKey);
    }

    /**
     * Mode 0 is a first load; mode 1 refreshes a key fetched before, so a failed refresh falls back
     * to the cached JSON.
     */
    public void getJsonFromNet(final String url, final int mode, final String key) {
        AppExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The callback is looked up when the task starts, so one registered after that is
                // not called for this fetch.
                CacheCallback callback = callbacks.get(key);
                String json = null;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        json = response.body().string();
                        // Only a successful response with a body overwrites the cache; HTTP errors
                        // and exceptions leave the old JSON in place.
                        preferences.edit().putString(key, json).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json == null && mode == 1) {
                    json = get(key);
                }
                // Without a callback the fetch still refreshes the stored JSON. Callbacks run on
                // the pool thread, not the main thread.
                if (callback == null) {
                    return;
                }
                if (json != null) {
                    callback.jsonDown(json);
                } else {
                    callback.dataError();
                }
            }
        });
    }
}
