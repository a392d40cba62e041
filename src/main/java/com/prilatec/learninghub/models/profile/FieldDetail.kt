/*
 * Describes one profile form field as Gson reads it, with its type, mandatory flag and
 * custom-field flag kept as Ints.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * Only the first seven properties carry SerializedName keys; selectedValue through isSecurityAns
 * are unannotated and declare defaults, such as an empty selectedValue and a securityQuestionId of
 * 0.
 */
class FieldDetail(
    @SerializedName("field_name")
    var fieldName: String,
    @SerializedName("field_type")
    var fieldType: Int,
    @SerializedName("is_mandatory")
    var isMandatory: Int,
    @SerializedName("field_value")
    var fieldValue: String?,
    @SerializedName("is_custom_filed")
    var isCustomFiled: Int,
    @SerializedName("custom_field_id")
    var customFieldId: Int,
    @SerializedName("tech_name")
    var techName: String,
    var selectedValue: String = "",
    var isLastElement: Boolean = false,
    var isSecurityQuestionDropDown: Boolean = false,
    var fileKey: String = "",
    var securityQuestionId: Int? = 0,
    var isSecurityAns: Boolean = false
)
