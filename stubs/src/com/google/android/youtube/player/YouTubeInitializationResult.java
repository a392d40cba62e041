// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why the player could
// not start. Here the YouTube player service is always missing, and nothing the user does can
// install it, so the error is not user-recoverable; its dialog just says so.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("YouTube player: " + name()).create();
    }
}
