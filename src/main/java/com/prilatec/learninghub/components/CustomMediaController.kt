package com.prilatec.learninghub.components

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.widget.MediaController

/**
 * MediaController for the landscape player. A plain controller swallows the back key to hide
 * itself; this one hides and hands back on to the activity.
 */
class CustomMediaController(context: Context) : MediaController(context) {

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                hide()
                @Suppress("DEPRECATION")
                (context as? Activity)?.onBackPressed()
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
