/*
 * Maps the profile settings result: field details with their options, permission flags, error
 * message texts, login data, security questions, and the password policy with its display text.
 * Each property is bound to a JSON key by @field:SerializedName.
 */
package com.prilatec.learninghub.models.profile

import com.google.gson.annotations.SerializedName

/**
 * mozillaBackpack is the only nullable property, so callers must check it for null. errorMessages
 * reads the camelCase key languageArrayResultProfile, unlike the snake_case keys around it.
 */
class Result (@field:SerializedName("field_details")    var fieldDetailList     : ArrayList<FieldDetail>,
              @field:SerializedName("field_options")    var fieldOptionsList    : ArrayList<FieldOption>,
              @field:SerializedName("is_allowed")       var isAllowed           : IsAllowed,
              @field:SerializedName("languageArrayResultProfile")         var errorMessages             : LanguageArrayResultProfile,
              @field:SerializedName("primary_key")      var primaryKey          : Int,
              @field:SerializedName("mozilla_backpack") var mozillaBackpack     : Int? ,
              @field:SerializedName("login")            var login               : Login,
              @field:SerializedName("security_ques")    var securityQuestionList : ArrayList<SecurityQuestion>,
              @field:SerializedName("password_policy_settings")            var passwordPolicy             : PasswordPolicy,
              @field:SerializedName("password_policy_text")            var passwordPolicyText             : String)
