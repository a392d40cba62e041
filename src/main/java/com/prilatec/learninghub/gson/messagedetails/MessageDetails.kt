/*
 * Maps a message-details reply from JSON and can pass between Android components as a Parcelable.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, and CREATOR
 * builds instances through that constructor. The nested Mail goes through Java serialization
 * rather than the parcel's typed writes.
 */
package com.prilatec.learninghub.gson.messagedetails

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MessageDetails() : Serializable, Parcelable {
    @Expose
    @SerializedName("from")
    var from: Boolean? = null

    @Expose
    @SerializedName("mail")
    var mail: Mail? = null

    /**
     * Typed Any because the JSON value has no fixed type; whatever Gson produces here must also be
     * a type Parcel.writeValue accepts.
     */
    @Expose
    @SerializedName("query_id")
    var queryId: Any? = null

    @Expose
    @SerializedName("redirect")
    var redirect: Any? = null

    @Expose
    @SerializedName("from_email")
    var fromEmail: String? = null

    @Expose
    @SerializedName("mail_body")
    var mailBody: String? = null

    @Expose
    @SerializedName("if_any_attachment")
    var ifAnyAttachment: String? = null

    @Expose
    @SerializedName("mail_subject")
    var mailSubject: String? = null

    @Expose
    @SerializedName("mail_date")
    var mailDate: String? = null

    @Expose
    @SerializedName("to_email")
    var toEmail: List<String>? = null

    @Expose
    @SerializedName("cc_email")
    var ccEmail: List<String>? = null

    @Expose
    @SerializedName("status")
    var status: Boolean? = null


    /**
     * Reads in the same order as writeToParcel; reordering either side shifts every later field.
     * Booleans go through readValue, so a null written by writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this() {
        from = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        mail = parcel.readSerializable() as? Mail
        queryId = parcel.readValue(javaClass.classLoader)
        redirect = parcel.readValue(javaClass.classLoader)
        fromEmail = parcel.readString()
        mailBody = parcel.readString()
        ifAnyAttachment = parcel.readString()
        mailSubject = parcel.readString()
        mailDate = parcel.readString()
        // Returns null when writeStringList wrote a null list.
        toEmail = parcel.createStringArrayList()
        ccEmail = parcel.createStringArrayList()
        status = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(from)
        parcel.writeSerializable(mail)
        parcel.writeValue(queryId)
        parcel.writeValue(redirect)
        parcel.writeString(fromEmail)
        parcel.writeString(mailBody)
        parcel.writeString(ifAnyAttachment)
        parcel.writeString(mailSubject)
        parcel.writeString(mailDate)
        parcel.writeStringList(toEmail)
        parcel.writeStringList(ccEmail)
        parcel.writeValue(status)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MessageDetails> {
        override fun createFromParcel(parcel: Parcel): MessageDetails {
            return MessageDetails(parcel)
        }

        override fun newArray(size: Int): Array<MessageDetails?> {
            return arrayOfNulls(size)
        }
    }
}
