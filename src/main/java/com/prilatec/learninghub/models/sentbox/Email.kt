/*
 * Models one mail message as Gson maps it from JSON: sender and recipient details, template and
 * flag values kept as strings, subject and body. Identity rests on id alone, and equals and
 * hashCode agree. So hashed collections and searches such as contains or indexOf treat two objects
 * with the same id as one message, whatever their other fields hold.
 */
package com.prilatec.learninghub.models.sentbox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Email {
    /**
     * Unlike most fields, this is a non-null Boolean that starts false; it is read from and
     * written to its own "isSelected" key.
     */
    @SerializedName("isSelected")
    @Expose
    var isSelected = false

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("from_user_id")
    @Expose
    var fromUserId: String? = null

    @SerializedName("from_name")
    @Expose
    var fromName: String? = null

    @SerializedName("from_lname")
    @Expose
    var fromLname: String? = null

    @SerializedName("from_email")
    @Expose
    var fromEmail: String? = null

    @SerializedName("to_userid")
    @Expose
    var toUserid: String? = null

    @SerializedName("to_fname")
    @Expose
    var toFname: String? = null

    @SerializedName("to_lname")
    @Expose
    var toLname: String? = null

    @SerializedName("to_email")
    @Expose
    var toEmail: String? = null

    @SerializedName("template_id")
    @Expose
    var templateId: String? = null

    @SerializedName("field_variables")
    @Expose
    var fieldVariables: String? = null

    @SerializedName("is_custom_mail")
    @Expose
    var isCustomMail: String? = null

    @SerializedName("system_mail")
    @Expose
    var systemMail: String? = null

    @SerializedName("is_cc")
    @Expose
    var isCc: String? = null

    @SerializedName("mail_id")
    @Expose
    var mailId: String? = null

    @SerializedName("inbox_read")
    @Expose
    var inboxRead: String? = null

    @SerializedName("inbox_delete")
    @Expose
    var inboxDelete: String? = null

    @SerializedName("sent_box_delete")
    @Expose
    var sentBoxDelete: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("show_in_sent")
    @Expose
    var showInSent: String? = null

    @SerializedName("file_if_any")
    @Expose
    var fileIfAny: String? = null

    @SerializedName("total")
    @Expose
    var total: String? = null

    @SerializedName("sr_no")
    @Expose
    var srNo: Int? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("email_body")
    @Expose
    var emailBody: String? = null

    @SerializedName("view")
    @Expose
    var view: String? = null

    /**
     * Equality uses id only. A non-Email, or an Email whose id is null, is equal only to itself.
     */
    @Override
    override fun equals(other: Any?): Boolean {
        // The reference check comes first, so an Email with a null id still equals itself.
        if (this === other) return true
        return other is Email && id != null && id == other.id
    }

    /**
     * Matches equals, since the same id gives the same hash; a null id hashes to 0, which is
     * harmless because such an Email equals only itself. For example, two Emails with id "7" but
     * different subjects compare equal and hash alike, so a HashSet keeps just one.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
}
