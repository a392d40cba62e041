/*
 * Builds a string-keyed request body for each forum action (add, like, delete, edit, reply) and
 * passes it, with the stored base URL, to the matching method on the DiscussionForumRepository
 * instance. The view model returns the LiveData the repository gives back and holds no state of
 * its own. Every body carries is_mobile_app set to "1" plus device_id and lang_id read from
 * SharedPreferenceUtil, so both values must be stored before any of these methods is called.
 */
package com.prilatec.learninghub.discussion_forum.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.prilatec.learninghub.discussion_forum.repository.DiscussionForumRepository
import com.prilatec.learninghub.models.discussionforum.AddCourseCommentModel
import com.prilatec.learninghub.models.discussionforum.DeleteCourseCommentModel
import com.prilatec.learninghub.models.discussionforum.EditCommentCourseModel
import com.prilatec.learninghub.models.discussionforum.GetCommentLikeCourseModel
import com.prilatec.learninghub.models.discussionforum.ReplyCourseCommentModel
import com.prilatec.learninghub.utils.SharedPreferenceUtil

import java.util.HashMap

/**
 * viewModel that exposes discussionForum APIs
 */
class DiscussionForumViewModel : ViewModel()
{
    /**
     * method for calling submit comment API
     */
    fun addCourseComments(courseId: String, comments: String, forumRole: String, lPathId: String = ""): LiveData<AddCourseCommentModel>
    {
        // Each key is a field name the repository sends to the server; a fresh map is made on
        // every call, so no field carries over between requests.
        val jsonObject = HashMap<String, String>()
        jsonObject["course_id"] = courseId
        jsonObject["comments"] = comments
        jsonObject["forum_role"] = forumRole
        jsonObject["is_mobile_app"] = "1"
        // readString must return non-null for both keys; a null from either read throws a
        // NullPointerException here, before any request is sent.
        jsonObject["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        jsonObject["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        // The view model keeps no reference to the returned LiveData, so the caller must observe
        // it to get the response.
        return DiscussionForumRepository.instance.addCourseComment(
            SharedPreferenceUtil.baseUrl, jsonObject)
    }

    /**
     * method for calling submit like API
     */
    fun addCourseLikes(courseId: String, comment_id: String, lPathId: String = ""): LiveData<GetCommentLikeCourseModel>
    {
        val jsonObject = HashMap<String, String>()
        jsonObject["course_id"] = courseId
        // The like request names the comment id like_comment_id, while delete, edit and reply use
        // comment_id.
        jsonObject["like_comment_id"] = comment_id
        jsonObject["is_mobile_app"] = "1"
        jsonObject["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        jsonObject["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return DiscussionForumRepository.instance.addCourseLike(
            SharedPreferenceUtil.baseUrl, jsonObject)
    }

    /**
     * method for calling delete comment API
     */
    fun deleteCourseComments(commentId: String, comments: String): LiveData<DeleteCourseCommentModel>
    {
        val jsonObject = HashMap<String, String>()
        jsonObject["comment_id"] = commentId
        // Delete sends the same pair of keys as edit, comment_id and comment_val, so the two
        // bodies differ only in the repository endpoint they reach.
        jsonObject["comment_val"] = comments
        jsonObject["is_mobile_app"] = "1"
        jsonObject["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        jsonObject["lang_id"] =SharedPreferenceUtil.readString("language_id")!!
        return DiscussionForumRepository.instance.deleteCourseComment(
            SharedPreferenceUtil.baseUrl, jsonObject)
    }

    /**
     * method for calling edit comment API
     */
    fun editCourseComments(commentId: String, comments: String): LiveData<EditCommentCourseModel>
    {
        val jsonObject = HashMap<String, String>()
        jsonObject["comment_id"] = commentId
        jsonObject["comment_val"] = comments
        jsonObject["is_mobile_app"] = "1"
        jsonObject["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        jsonObject["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return DiscussionForumRepository.instance.editCourseComment(
            SharedPreferenceUtil.baseUrl, jsonObject)
    }

    /**
     * method for calling replies API
     */
    fun replyCourseComments(courseId: String, commentId: String, subComment: String, comments: String, forumRole: String, lPathId: String = ""): LiveData<ReplyCourseCommentModel>
    {
        val jsonObject = HashMap<String, String>()
        jsonObject["course_id"] = courseId
        // commentId is already a String, so toString returns the same value.
        jsonObject["comment_id"] = commentId.toString()
        // A reply carries both subcomment and comments, along with the course id and forum role
        // used when adding a top-level comment.
        jsonObject["subcomment"] = subComment
        jsonObject["comments"] = comments
        jsonObject["forum_role"] = forumRole
        jsonObject["is_mobile_app"] = "1"
        jsonObject["device_id"] = SharedPreferenceUtil.readString("device_id")!!
        jsonObject["lang_id"] = SharedPreferenceUtil.readString("language_id")!!
        return DiscussionForumRepository.instance.replyCourseComment(
            SharedPreferenceUtil.baseUrl, jsonObject)
    }


}
