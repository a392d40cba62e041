/*
 * Maps one mail record from JSON: sender and recipient ids, names and emails, template data, flags
 * and dates. Every field is a nullable String, flags such as isCc or inboxRead included, so
 * callers compare text rather than booleans. It implements Serializable so that MessageDetails can
 * put it into a Parcel with writeSerializable.
 */
package com.prilatec.learninghub.gson.messagedetails

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Mail : Serializable {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("from_user_id")
    var fromUserId: String? = null

    @Expose
    @SerializedName("from_name")
    var fromName: String? = null

    @Expose
    @SerializedName("from_lname")
    var fromLname: String? = null

    @Expose
    @SerializedName("from_email")
    var fromEmail: String? = null

    @Expose
    @SerializedName("to_userid")
    var toUserid: String? = null

    @Expose
    @SerializedName("to_fname")
    var toFname: String? = null

    @Expose
    @SerializedName("to_lname")
    var toLname: String? = null

    @Expose
    @SerializedName("to_email")
    var toEmail: String? = null

    @Expose
    @SerializedName("template_id")
    var templateId: String? = null

    /**
     * Kept as one raw String; any structure inside it is not parsed here.
     */
    @Expose
    @SerializedName("field_variables")
    var fieldVariables: String? = null

    @Expose
    @SerializedName("is_custom_mail")
    var isCustomMail: String? = null

    @Expose
    @SerializedName("system_mail")
    var systemMail: String? = null

    @Expose
    @SerializedName("is_cc")
    var isCc: String? = null

    @Expose
    @SerializedName("mail_id")
    var mailId: String? = null

    @Expose
    @SerializedName("inbox_read")
    var inboxRead: String? = null

    @Expose
    @SerializedName("inbox_delete")
    var inboxDelete: String? = null

    @Expose
    @SerializedName("sent_box_delete")
    var sentBoxDelete: String? = null

    /**
     * Raw string; this class does no date parsing.
     */
    @Expose
    @SerializedName("date")
    var date: String? = null

    @Expose
    @SerializedName("show_in_sent")
    var showInSent: String? = null

    @Expose
    @SerializedName("file_if_any")
    var fileIfAny: String? = null

    /**
     * A String like the rest, so it must be parsed before any arithmetic.
     */
    @Expose
    @SerializedName("total")
    var total: String? = null
}
