/*
 * Binds one certificate per row. Every caption comes from labelMap by a fixed key, and every value
 * comes from the matching Certificate field. The one exception is a certificate with a non-empty
 * limitlessCertificateId, which shows the limitless_certificate label instead of its cName. The
 * view icon is tinted with brandColor, and tapping it hands that certificate to the listener's
 * onViewCertificatClicked. Each position reports its own view type, so the RecyclerView keeps its
 * holders apart per position.
 */
package com.prilatec.learninghub.adapters

import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prilatec.learninghub.R
import com.prilatec.learninghub.models.certificate.Certificate

import java.util.HashMap

/**
 * All four values are fixed at construction. The adapter never modifies arrCertificate, so any
 * change to the rows, and the notify calls that go with it, belong to the caller.
 */
class CertificatesRecyclerAdapter(
    private val labelMap: HashMap<String, String>,
    private val arrCertificate: List<Certificate>,
    private val brandColor: Int,
    private val certificateRecyclerAdapterListener: CertificateRecyclerAdapterListener,
) : RecyclerView.Adapter<CertificatesRecyclerAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return arrCertificate.size
    }

    /**
     * Returning position makes every row a distinct view type, so a holder is reused only for the
     * same position. onCreateViewHolder ignores viewType and inflates the same layout for all of
     * them.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val certificate = arrCertificate[position]

        // A key missing from labelMap yields null, which leaves that caption empty.
        holder.itemView.findViewById<TextView>(R.id.tvCertificateNameTtl).text =
            labelMap["certificate_name"]
        holder.itemView.findViewById<TextView>(R.id.tvCourseNameTtl).text =
            labelMap["course_name"]
        holder.itemView.findViewById<TextView>(R.id.tvSessionNameTtl).text =
            labelMap["session_name"]
        holder.itemView.findViewById<TextView>(R.id.tvCompletionDateTtl).text =
            labelMap["issued_on"]
        holder.itemView.findViewById<TextView>(R.id.tvValidityTtl).text =
            labelMap["validity"]
        holder.itemView.findViewById<TextView>(R.id.tvValidityStatusTtl).text =
            labelMap["validity_status"]
        holder.itemView.findViewById<TextView>(R.id.tvAverageScoreTtl).text =
            labelMap["average_score"]
        holder.itemView.findViewById<TextView>(R.id.tvCreditTtl).text =
            labelMap["credits"]
        holder.itemView.findViewById<TextView>(R.id.tvViewTtl).text =
            labelMap["view"]

        // TextUtils.isEmpty is true for both null and "", so either case shows the certificate's
        // own cName.
        if (!TextUtils.isEmpty(certificate.limitlessCertificateId)) {
            holder.itemView.findViewById<TextView>(R.id.tvCertificateName).text =
                labelMap["limitless_certificate"]
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCertificateName).text =
                certificate.cName
        }
        holder.itemView.findViewById<TextView>(R.id.tvCourseName).text =
            certificate.courseName
        holder.itemView.findViewById<TextView>(R.id.tvSessionName).text =
            certificate.sessionName
        holder.itemView.findViewById<TextView>(R.id.tvCompletionDate).text =
            certificate.completionDate
        holder.itemView.findViewById<TextView>(R.id.tvValidity).text =
            certificate.certValidity
        holder.itemView.findViewById<TextView>(R.id.tvAverageScore).text =
            certificate.avarageCore
        holder.itemView.findViewById<TextView>(R.id.tvCredit).text =
            certificate.credit
        holder.itemView.findViewById<TextView>(R.id.tvValidityStatus).text =
            certificate.validityStatus

        // SRC_IN replaces the icon's colors with brandColor while keeping its alpha shape. Both
        // the image and the tint are reapplied on every bind.
        holder.itemView.findViewById<ImageView>(R.id.tvView).setImageResource(R.drawable.view_circle_3x)
        holder.itemView.findViewById<ImageView>(R.id.tvView).setColorFilter(brandColor, PorterDuff.Mode.SRC_IN)
        // The lambda captures this bind's certificate, so a reused holder reports the row it
        // currently shows.
        holder.itemView.findViewById<ImageView>(R.id.tvView).setOnClickListener {
            certificateRecyclerAdapterListener.onViewCertificatClicked(certificate)
        }
    }

    /**
     * Inflates with parent.context, so the adapter needs no Context of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(
            R.layout.row_certificates,
            parent,
            false
        )
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface CertificateRecyclerAdapterListener {
        fun onViewCertificatClicked(certificateItem: Certificate)
    }
}
