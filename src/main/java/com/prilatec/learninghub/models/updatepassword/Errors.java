/*
 * Gson model of password update validation errors, one list of messages per input: password,
 * confirm password and answer. A list stays null when its key is absent.
 */
package com.prilatec.learninghub.models.updatepassword;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Errors {
    @SerializedName("password")
    @Expose
    public List<String> password = null;
    @SerializedName("confirm_password")
    @Expose
    public List<String> confirmPassword = null;
    @SerializedName("answer")
    @Expose
    public List<String> answer = null;
}
