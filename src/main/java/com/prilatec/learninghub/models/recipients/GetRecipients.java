/*
 * Gson model of a recipients response: a status flag, lists of admins and sub-admins, instructors
 * and line managers as PersonDetails, and an untyped line manager member list. Each list stays
 * null when its key is missing from the JSON.
 */
package com.prilatec.learninghub.models.recipients;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetRecipients {

    @SerializedName("status")
    @Expose
    public Boolean status;
    @SerializedName("line_manager_member")
    @Expose
    public List<Object> lineManagerMember = null;
    @SerializedName("admin_and_subadmin")
    @Expose
    public List<PersonDetails> adminAndSubadmin = null;
    @SerializedName("instructors")
    @Expose
    public List<PersonDetails> instructors = null;
    @SerializedName("linemanager")
    @Expose
    public List<PersonDetails> linemanager = null;

}
