/*
 * Gson model of a save message response holding one message string, which is read and replaced
 * only through its getter and setter.
 */
package com.prilatec.learninghub.models.savemessage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaveMessage {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
