/*
 * Describes one field definition read from JSON, with its name, type code, translations and option
 * list, plus a set of is_ flags kept as raw strings.
 */
package com.prilatec.learninghub.models.myteam

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SequenceDetails : Serializable {
    @SerializedName("field_name")
    @Expose
    var fieldName: String? = null

    @SerializedName("field_type")
    @Expose
    var fieldType: Int? = null

    /**
     * The is_ fields keep the JSON strings as they are; nothing here converts them to Boolean, so
     * callers compare text.
     */
    @SerializedName("is_mandatory")
    @Expose
    var isMandatory: String? = null

    @SerializedName("is_editable_by_learner")
    @Expose
    var isEditableByLearner: String? = null

    @SerializedName("is_available_for_visibility_rules")
    @Expose
    var isAvailableForVisibilityRules: String? = null

    @SerializedName("is_available_for_filters")
    @Expose
    var isAvailableForFilters: String? = null

    @SerializedName("is_available_for_groups")
    @Expose
    var isAvailableForGroups: String? = null

    @SerializedName("is_available_for_subadmin")
    @Expose
    var isAvailableForSubadmin: String? = null

    @SerializedName("is_custom_filed")
    @Expose
    var isCustomFiled: String? = null

    @SerializedName("tech_name")
    @Expose
    var techName: String? = null

    @SerializedName("custom_translation")
    @Expose
    var customTranslation: String? = null

    /**
     * Each JSON option object becomes one SequesnceDetailOption item.
     */
    @SerializedName("option_details")
    @Expose
    var optionDetails: ArrayList<SequesnceDetailOption>? = null

    /**
     * The class has a no-argument constructor, so Gson runs the initializers: a missing id stays
     * 0, while the other fields stay null.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = 0

}
