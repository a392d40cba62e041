/*
 * String tags naming individual API calls. Each value is exact text, some with spaces, so anything
 * that matches on a tag must use the same constant.
 */
package com.prilatec.learninghub.utils

object ApiTags {
    const val DOWNLOAD_AUDIO = "downloadAudio"
    const val DOWNLOAD_TEST = "downloadTest"
    const val TAG_SEND_MESSAGE_API = "send message api"
    const val TAG_UPDATE_PROFILE_DETAIL = "update profile detail"
    const val TAG_UPDATE_PROFILE_PICTURE = "update profile picture"
    const val TAG_SEND_QUERY = "send query comment"
    const val TAG_REPLY_MESSAGE = "reply massage"
    const val TAG_ADD_QUERY_CHAT_COMMENT = "add query chat comment"
    const val TAG_ADD_EXTERNAL_CERTIFICATE = "add external certificate"
}
