/*
 * Forwards query-chat requests from screens to the shared QueryChatRepository instance. Each
 * method passes its arguments on unchanged and returns the repository's LiveData, so callers
 * observe results instead of receiving them directly.
 */
package com.prilatec.learninghub.myqueries.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.models.condition.Condition
import com.prilatec.learninghub.models.querydetails.AllComment
import com.prilatec.learninghub.models.querydetails.QueryDetails
import com.prilatec.learninghub.myqueries.repositories.QueryChatRepository
import java.io.File
import org.json.JSONObject

class QueryChatViewModel : ViewModel(){

    fun getQueryDetails(jsonObject: JSONObject):LiveData<QueryDetails?>{
        return QueryChatRepository.getInstance().getQueryChatDetails(jsonObject)
    }

    fun addQueryChatComment(dataMap: HashMap<String, String>, file: File, fileKey: String):LiveData<AllComment?>
    {
        return QueryChatRepository.getInstance().addQueryChatComment(dataMap,file,fileKey)
    }

    /**
     * fileKey names the form field the file is sent under; AskQueryActivity passes "select_file".
     */
    fun sendQuery(dataMap: HashMap<String, String>, file: File, fileKey: String):LiveData<Condition?>
    {
        return QueryChatRepository.getInstance().sendQuery(dataMap,file,fileKey)
    }
}
