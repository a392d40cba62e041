/*
 * Callback receiving a certificate item and the ImageView whose menu was clicked.
 */
package com.prilatec.learninghub.listeners

import android.widget.ImageView
import com.prilatec.learninghub.models.profile.CertificateUIMainModel

interface OnAddCertificateMenuClick {
    fun onMenuClick(data: CertificateUIMainModel, view: ImageView)
}
