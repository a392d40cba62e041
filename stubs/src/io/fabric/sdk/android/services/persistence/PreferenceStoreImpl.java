// Stand-in for Fabric's PreferenceStoreImpl: the private shared preferences file of this name.
package io.fabric.sdk.android.services.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStoreImpl implements PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStoreImpl(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }

    @Override
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    @Override
    public boolean save(SharedPreferences.Editor editor) {
        // Saves synchronously with commit; Fabric's class uses apply and returns true.
        return editor.commit();
    }
}
