/*
 * Fallback for CustomTabActivityHelper that starts TempWebFileActivity from the given activity,
 * passing the address as a string under the extra key "URL".
 */
package com.prilatec.learninghub.chromecustomutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilatec.learninghub.commonactivities.TempWebFileActivity;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, TempWebFileActivity.class);
        intent.putExtra("URL", uri.toString());
        activity.startActivity(intent);
    }
}
