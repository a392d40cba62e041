/*
 * Sends discussion-forum comment actions (add, like, delete, edit and reply) as POST requests and
 * returns each outcome through a LiveData. Each public method creates a fresh MutableLiveData and
 * appends its endpoint path to the given base url. It then hands the body map and a listener to
 * WebServicesHelper. On success the listener parses the response with Gson into the matching
 * model; on error it reads a cached record from Realm instead. The value is set later, once per
 * call, so callers must observe the returned LiveData rather than read it right away. All callers
 * share one repository instance, reached through the companion object.
 */
package com.prilatec.learninghub.discussion_forum.repository

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.prilatec.learninghub.models.discussionforum.AddCourseCommentModel
import com.prilatec.learninghub.models.discussionforum.DeleteCourseCommentModel
import com.prilatec.learninghub.models.discussionforum.EditCommentCourseModel
import com.prilatec.learninghub.models.discussionforum.GetCommentLikeCourseModel
import com.prilatec.learninghub.models.discussionforum.GetCommentLikeUsersModel
import com.prilatec.learninghub.models.discussionforum.GetLastParentCommentModel
import com.prilatec.learninghub.models.discussionforum.GetTotalCommentCount
import com.prilatec.learninghub.models.discussionforum.ReplyCourseCommentModel
import com.prilatec.learninghub.realmdb.RealmDb
import com.prilatec.learninghub.utils.WebServicesHelper
import com.google.gson.Gson
import java.util.ArrayList
import java.util.HashMap

/**
 * The constructor is private, so every caller goes through getInstance or instance and gets the
 * same object.
 */
class DiscussionForumRepository private constructor() {

    companion object {
        /**
         * Created on the first getInstance call and then kept for as long as the class stays
         * loaded.
         */
        private var singleton: DiscussionForumRepository? = null
        /**
         * Without this name the property getter would compile to getInstance() on the JVM and
         * clash with the function below.
         */
        @get:JvmName("instanceValue")
        val instance: DiscussionForumRepository get() = getInstance()
        /**
         * Synchronized so that two threads calling at once cannot both see null and build two
         * repositories.
         */
        @Synchronized
        fun getInstance(): DiscussionForumRepository {
            if (singleton == null) {
                singleton = DiscussionForumRepository()
            }
            // Cannot be null here, because the branch above assigns it whenever it was missing.
            return singleton!!
        }
    }

    fun addCourseComment(url: String, body: HashMap<String, String>): LiveData<AddCourseCommentModel> {
        // A new LiveData is made for each call, so observers of one request never receive another
        // request's result.
        val data = MutableLiveData<AddCourseCommentModel>()
        // The path is joined by plain concatenation, so a base url that already ends in a slash
        // produces a double slash.
        WebServicesHelper.sendPostRequest(url + "/api/comment/add", listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var parsedResponse: AddCourseCommentModel? = null
                try {
                    val getLastParentCommentModelModelArrayList: ArrayList<GetLastParentCommentModel> = ArrayList()
                    val gson = Gson()
                    parsedResponse = gson.fromJson(response, AddCourseCommentModel::class.java)
                    // Whatever list Gson parsed from the response is replaced with a new empty
                    // list, so observers get the comment model with no last-parent entries.
                    parsedResponse.getLastParentComment = getLastParentCommentModelModelArrayList
                } catch (exception: Exception) {
                    // Any parse failure, such as malformed JSON, leaves parsedResponse null. The
                    // assignment below still runs, so observers receive null rather than no update
                    // at all.
                    Log.e("## ", exception.message.toString())
                }
                data.value = parsedResponse
            }

            override fun onError(errorMessage: String) {
                // On network failure the cached Realm copy is used instead. It is scoped to
                // course_id when the body has one, otherwise it is the generic record. getValue
                // cannot throw here because the key was just checked to hold a non-null value. An
                // empty cache reaches observers as null.
                val responseError = if (body["course_id"] != null) RealmDb().readRealmCourseDetail(body.getValue("course_id"), AddCourseCommentModel::class.java) else readFromRealm(
                    AddCourseCommentModel::class.java)
                data.value = responseError
            }
        }, jsonBodyMap = body)
        // Returned before the request finishes; its value is set later from inside the listener.
        return data
    }

    fun addCourseLike(url: String, body: HashMap<String, String>): LiveData<GetCommentLikeCourseModel> {
        val data = MutableLiveData<GetCommentLikeCourseModel>()
        // Follows the same shape as addCourseComment: parse on success, fall back to the cached
        // Realm copy on error.
        WebServicesHelper.sendPostRequest(url + "/api/comment/like", listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var parsedResponse: GetCommentLikeCourseModel? = null
                try {
                    val getCommentLikeUsersModelArrayList: ArrayList<GetCommentLikeUsersModel> = ArrayList()
                    val gson = Gson()
                    parsedResponse = gson.fromJson(response, GetCommentLikeCourseModel::class.java)
                    // The list of users who liked the comment is reset to an empty list after
                    // parsing, in the same way as the comment list in addCourseComment.
                    parsedResponse.getCommentLikeUsers = getCommentLikeUsersModelArrayList
                } catch (exception: Exception) {
                    Log.e("## ", exception.message.toString())
                }
                data.value = parsedResponse
            }

            override fun onError(errorMessage: String) {
                // Uses the same course-scoped or generic cache fallback as addCourseComment, read
                // as a GetCommentLikeCourseModel.
                val responseError = if (body["course_id"] != null) RealmDb().readRealmCourseDetail(body.getValue("course_id"), GetCommentLikeCourseModel::class.java)
                else readFromRealm(GetCommentLikeCourseModel::class.java)
                data.value = responseError
            }
        }, jsonBodyMap = body)
        return data
    }

    fun deleteCourseComment(url: String, body: HashMap<String, String>): LiveData<DeleteCourseCommentModel> {
        val data = MutableLiveData<DeleteCourseCommentModel>()
        WebServicesHelper.sendPostRequest(url + "/api/comment/delete", listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var parsedResponse: DeleteCourseCommentModel? = null
                try {
                    val gson = Gson()
                    // No list is reset here; the model is passed on exactly as Gson built it.
                    parsedResponse = gson.fromJson(response, DeleteCourseCommentModel::class.java)
                } catch (exception: Exception) {
                    Log.e("## ", exception.message.toString())
                }
                data.value = parsedResponse
            }

            override fun onError(errorMessage: String) {
                // Uses the cached-copy fallback described in addCourseComment, typed as
                // DeleteCourseCommentModel.
                val responseError = if (body["course_id"] != null) RealmDb().readRealmCourseDetail(body.getValue("course_id"), DeleteCourseCommentModel::class.java) else readFromRealm(
                    DeleteCourseCommentModel::class.java)
                data.value = responseError
            }
        }, jsonBodyMap = body)
        return data
    }

    fun editCourseComment(url: String, body: HashMap<String, String>): LiveData<EditCommentCourseModel> {
        val data = MutableLiveData<EditCommentCourseModel>()
        WebServicesHelper.sendPostRequest(url + "/api/comment/edit", listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var parsedResponse: EditCommentCourseModel? = null
                try {
                    val gson = Gson()
                    // As in delete, the edited-comment model reaches observers without any field
                    // being replaced.
                    parsedResponse = gson.fromJson(response, EditCommentCourseModel::class.java)
                } catch (exception: Exception) {
                    Log.e("## ", exception.message.toString())
                }
                data.value = parsedResponse
            }

            override fun onError(errorMessage: String) {
                // Uses the same fallback rule: the course_id-scoped record when the body has that
                // key, otherwise the generic one.
                val responseError = if (body["course_id"] != null) RealmDb().readRealmCourseDetail(body.getValue("course_id"), EditCommentCourseModel::class.java) else readFromRealm(
                    EditCommentCourseModel::class.java)
                data.value = responseError
            }
        }, jsonBodyMap = body)
        return data
    }

    fun replyCourseComment(url: String, body: HashMap<String, String>): LiveData<ReplyCourseCommentModel> {
        val data = MutableLiveData<ReplyCourseCommentModel>()
        WebServicesHelper.sendPostRequest(url + "/api/comment/reply", listener = object : WebServicesHelper.ResponseListener {
            override fun onSuccess(response: String) {
                var parsedResponse: ReplyCourseCommentModel? = null
                try {
                    val getTotalCommentCountArrayList: ArrayList<GetTotalCommentCount> = ArrayList()
                    val gson = Gson()
                    parsedResponse = gson.fromJson(response, ReplyCourseCommentModel::class.java)
                    // The total-count list is reset to empty after parsing, matching how add and
                    // like reset their lists.
                    parsedResponse.getTotalCommentCount = getTotalCommentCountArrayList
                } catch (exception: Exception) {
                    Log.e("## ", exception.message.toString())
                }
                data.value = parsedResponse
            }

            override fun onError(errorMessage: String) {
                // Uses the cached-copy fallback from addCourseComment, typed as
                // ReplyCourseCommentModel.
                val responseError = if (body["course_id"] != null) RealmDb().readRealmCourseDetail(body.getValue("course_id"), ReplyCourseCommentModel::class.java) else readFromRealm(
                    ReplyCourseCommentModel::class.java)
                data.value = responseError
            }
        }, jsonBodyMap = body)
        return data
    }

    /**
     * Used only on the error path when the body has no course_id. Like the course-scoped branches,
     * it creates a new RealmDb for each read.
     */
    private fun <T> readFromRealm(claz: Class<T>): T? {
        return RealmDb().readRealmData(claz)
    }

}
