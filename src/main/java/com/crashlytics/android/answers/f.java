/*
 * Persists one launched flag in a preference store named settings: b reads it with a default of
 * false and c sets it to true, so b returns false until c has run once for that store. The static
 * a builds the store from a Context.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;

import io.fabric.sdk.android.services.persistence.PreferenceStore;
import io.fabric.sdk.android.services.persistence.PreferenceStoreImpl;

class f {
    private final PreferenceStore a;

    f(PreferenceStore preferenceStore) {
        this.a = preferenceStore;
    }

    public static f a(Context context) {
        return new f(new PreferenceStoreImpl(context, "settings"));
    }

    // Whether analytics has been launched before
    @SuppressLint({"CommitPrefEdits"})
    public boolean b() {
        return this.a.get().getBoolean("analytics_launched", false);
    }

    // Records that analytics has been launched
    @SuppressLint({"CommitPrefEdits"})
    public void c() {
        this.a.save(this.a.edit().putBoolean("analytics_launched", true));
    }
}
