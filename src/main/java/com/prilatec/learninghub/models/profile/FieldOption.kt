/*
 * Represents one selectable option of a custom field, linked to that field by customFieldId and
 * identified by its own id.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

class FieldOption(
    @SerializedName("custom_field_id")
    var customFieldId: Int,
    @SerializedName("id")
    var id: Int,
    @SerializedName("option_value")
    var optionValue: String)
