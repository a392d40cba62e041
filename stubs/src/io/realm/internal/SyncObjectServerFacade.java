// Stand-in for Realm's io.realm.internal.SyncObjectServerFacade: the context given to Realm.init.
package io.realm.internal;

import android.content.Context;

import io.realm.Realm;

public class SyncObjectServerFacade {
    public static Context getApplicationContext() {
        return Realm.getApplicationContext();
    }
}
