package com.prilatec.learninghub.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

/**
 * Flips a row icon between its two faces around the vertical axis. flag true turns to the front
 * face, false to the back face; the face turned away ends GONE. The views are nullable because
 * callers pass findViewById results straight in; a missing face means nothing to flip.
 */
object FlipAnimator {

    fun flipView(context: Context, front: View?, back: View?, flag: Boolean) {
        if (front == null || back == null) return
        val show = if (flag) front else back
        val hide = if (flag) back else front
        val half = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        ObjectAnimator.ofFloat(hide, View.ROTATION_Y, 0f, 90f).apply {
            duration = half
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    hide.visibility = View.GONE
                    hide.rotationY = 0f
                    show.alpha = 1f
                    show.visibility = View.VISIBLE
                    ObjectAnimator.ofFloat(show, View.ROTATION_Y, -90f, 0f).setDuration(half).start()
                }
            })
            start()
        }
    }
}
