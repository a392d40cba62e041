/*
 * Offers two ways to act on the item named by id: a request button that closes the dialog and
 * reports only the id, or a subscription-code field whose submit reports the id with the trimmed
 * code. Labels come from the label map and colors from SharedPreferenceUtil's brand color. The
 * code path leaves the dialog open, so closing it is up to the listener.
 */
package com.prilatec.learninghub.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.prilatec.learninghub.R
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.Utils
import kotlinx.android.synthetic.main.dialog_admin_request.*
import java.util.HashMap

class AdminRequestDialog(context: Context, private val id: String, private val isCatalog: Boolean = false, private val adminRequestDialogListener: AdminRequestDialogListener) : Dialog(context) {
    private var labelMap: HashMap<String, String> = Utils.getLabelMap(context)

    interface AdminRequestDialogListener {
        fun onAssignSubmitClicked(id: String?, subscriptionCode: String? = "")
    }


    init {
        setContentView(R.layout.dialog_admin_request)
        initializeViews()
    }

    private fun initializeViews() {
        // A catalog item gets the "request" label as its title, and any other item gets
        // "reenroll".
        tvReEnrollTitle.text = if (isCatalog) labelMap.get("request") else labelMap.get("reenroll")
        tvAssignRequest.text = labelMap.get("request")
        tvReEnrollOr.text = labelMap.get("or")
        etSubScription.hint = labelMap.get("subscription_code")
        tvAssignSubmit.text = labelMap.get("submit")
        val drawableHeart: Drawable = ContextCompat.getDrawable(context, R.drawable.close_ic)!!
        // SRC_IN keeps the icon's shape but paints its pixels in the dark primary color.
        drawableHeart.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.colorPrimaryDark),
                PorterDuff.Mode.SRC_IN)
        ivClose.setImageDrawable(drawableHeart)
        etSubScription.setCompoundDrawablesWithIntrinsicBounds(
                Utils.createIcon(
                        context,
                        R.drawable.subscription_ic,
                        SharedPreferenceUtil.brandColor
                ), null, null, null
        )

        etSubScription.background = Utils.changeColorDrawable(context, ContextCompat.getColor(context, R.color.colorGrayBg))
        tvAssignSubmit.background = Utils.changeColorDrawable(context, SharedPreferenceUtil.brandColor)

        // The layout must give this view a GradientDrawable background, since any other drawable
        // type makes this cast throw ClassCastException.
        val strokeBg: GradientDrawable = tvAssignRequest.background as GradientDrawable
        strokeBg.setTint(SharedPreferenceUtil.brandColor)
        tvAssignRequest.setOnClickListener {
            // The dialog closes before the callback, and the call relies on the interface's
            // default empty subscription code.
            dismiss()
            adminRequestDialogListener.onAssignSubmitClicked(id)
        }

        ivClose.setOnClickListener {
            dismiss()
        }

        tvAssignSubmit.setOnClickListener {
            // isNullOrBlank already covers empty text, so whitespace-only input such as "   " also
            // gets the error.
            if (etSubScription.text.isNullOrBlank() || etSubScription.text.isEmpty())
                etSubScription.error = labelMap.get("please_enter_valid_subscription_code")
            else {
                etSubScription.error = null
                // Clears any earlier error, then sends the code without surrounding spaces, so "
                // AB12 " becomes "AB12".
                adminRequestDialogListener.onAssignSubmitClicked(id, etSubScription.text.trim().toString())
            }
        }
    }


}
