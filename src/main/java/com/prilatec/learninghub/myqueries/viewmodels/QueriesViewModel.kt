/*
 * Requests one page of the user's queries, sending only the caller's page number plus the stored
 * language id to the shared repository and returning its LiveData.
 */
package com.prilatec.learninghub.myqueries.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.models.querylist.QueryList
import com.prilatec.learninghub.myqueries.repositories.QueriesRepository
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import org.json.JSONObject

class QueriesViewModel : ViewModel() {
    fun getQueries(jsonObject: JSONObject): LiveData<QueryList>{
        val params=JSONObject()
        // Other keys in the caller's object are dropped; get throws JSONException if "page" is
        // absent.
        params.put("page",jsonObject.get("page") )
        params.put("lang_id", SharedPreferenceUtil.readString("language_id"))
        return QueriesRepository.getInstance().getQueries(SharedPreferenceUtil.readString("base_url"),params)
    }
}
