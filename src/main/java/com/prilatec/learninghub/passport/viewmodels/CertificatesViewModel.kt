/*
 * Passes certificate calls to the shared certificates repository, adding the stored base URL to
 * each. One call fetches the certificate list. The other sends a JSON body built by the caller and
 * returns the repository's LiveData of a Response.
 */
package com.prilatec.learninghub.passport.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.models.certificate.Certificates
import com.prilatec.learninghub.models.limitlesscertificate.Response
import com.prilatec.learninghub.passport.repositories.CertificatesRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import org.json.JSONObject

class CertificatesViewModel() : ViewModel() {

    fun getCertificates(): LiveData<Certificates?> {
        return CertificatesRepository.getInstance().getCertificates(SharedPreferenceUtil.getBaseUrl())
    }

    fun viewCertificate(jsonObject: JSONObject): LiveData<Response?> {
        return CertificatesRepository.getInstance().viewCertificate(SharedPreferenceUtil.getBaseUrl(),jsonObject)
    }
}
