/*
 * Wraps the external certificate reply: a status string, a msg text and one
 * ExternalCertificateInfoModel under the data key.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class ExternalCertificateResponse(@SerializedName("status") var status : String,
                                  @SerializedName("msg") var msg : String,
                                  @SerializedName("data") var data: ExternalCertificateInfoModel
)
