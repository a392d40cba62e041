/*
 * Builds calendar marker drawables: a red circle with text on top, and dot icons inset by 100
 * pixels on the left and right. The single-dot variant is tinted with a color that
 * SharedPreferenceUtil returns for a type code. Each method dereferences its context with !!, so a
 * null context throws a NullPointerException.
 */
package com.prilatec.learninghub.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable

import androidx.core.content.ContextCompat

import com.applandeo.materialcalendarview.getDrawableText
import com.prilatec.learninghub.R

object DrawableUtils {
    fun getCircleDrawableWithText(context: Context?, text: String?): Drawable {
        val circle = ContextCompat.getDrawable(context!!, R.drawable.round_red_bg)
        val textToCircle = context.getDrawableText(text ?: "", null, R.color.white, 12)

        // LayerDrawable draws its layers in array order, so the circle sits under the white
        // size-12 text. Null text is drawn as an empty string.
        val drawables = arrayOf(circle, textToCircle)

        return LayerDrawable(drawables)
    }

    fun getDoubleDots(context: Context?): Drawable {
        val icon = ContextCompat.getDrawable(context!!, R.drawable.elearner_calendar_dots)
        return InsetDrawable(icon, 100, 0, 100, 0)
    }

    fun getSingleCalendarDots(context: Context?, type: String): Drawable {
        val icon = ContextCompat.getDrawable(context!!, R.drawable.elearner_calendar_dots)

        // Codes "0", "1" and "2" pick the elearning, classroom and webinar colors. Any other
        // string falls back to the "learning path color" key.
        when (type) {
            "0" -> {
                icon?.setTint(SharedPreferenceUtil.getInt("elearning_color"))
            }
            "1" -> {
                icon?.setTint(SharedPreferenceUtil.getInt("classroom_color"))
            }
            "2" -> {
                icon?.setTint(SharedPreferenceUtil.getInt("webinar_color"))
            }
            else -> {
                icon?.setTint(SharedPreferenceUtil.getInt("learning path color"))
            }
        }
        return InsetDrawable(icon, 100, 0, 100, 0)
    }

    fun getThreeDots(context: Context?): Drawable {
        val icon = ContextCompat.getDrawable(context!!, R.drawable.sample_three_icons)
        return InsetDrawable(icon, 100, 0, 100, 0)
    }

}
