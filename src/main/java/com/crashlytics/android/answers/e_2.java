/*
 * Forwards activity lifecycle callbacks to the analytics object as tagged events: start, resume,
 * pause and stop each call i with the activity and a matching u.c_2 value, while create, destroy
 * and save-state are ignored. Resume and pause also call d and c on the BackgroundManager, after
 * the event is passed on.
 */
package com.crashlytics.android.answers;

import android.app.Activity;
import android.os.Bundle;

import io.fabric.sdk.android.ActivityLifecycleManager;

class e_2 extends ActivityLifecycleManager.Callbacks {
    private final s_2 a;
    private final BackgroundManager b;

    public e_2(s_2 analytics, BackgroundManager manager) {
        this.a = analytics;
        this.b = manager;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        this.a.i(activity, u.c_2.RESUME);
        this.b.d();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        this.a.i(activity, u.c_2.PAUSE);
        this.b.c();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public void onActivityStarted(Activity activity) {
        this.a.i(activity, u.c_2.START);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.a.i(activity, u.c_2.STOP);
    }
}
