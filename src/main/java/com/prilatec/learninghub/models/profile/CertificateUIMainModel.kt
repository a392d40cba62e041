/*
 * Expandable list group for one certificate, carrying the identifiers and link a row needs beside
 * its child rows.
 */
package com.prilatec.learninghub.models.profile

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

/**
 * The superclass gets courseName as the group title and childList as the items shown when the
 * group expands.
 */
class CertificateUIMainModel(
    var courseName: String, var childList: ArrayList<CertificateChildData>, var isExpanded: Boolean = false, var position: Int = 0,
    var courseCompletionId:String = "", var certificateNumber: String, var limitlessCertificateId:String?,
    var srNo: String, var isExternalCertificate:String, var cName:String, var certificateLink:String? = ""
) :
    ExpandableGroup<CertificateChildData>(courseName, childList)
