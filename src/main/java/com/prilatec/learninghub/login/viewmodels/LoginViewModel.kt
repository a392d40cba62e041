/*
 * Builds request parameters for login, label, password-reset, splash, token and
 * device-registration calls and hands them to the LoginRepository singleton, returning its
 * LiveData to the caller. It also writes branding, credentials, labels, tokens and flags into
 * SharedPreferenceUtil. Several requests read those stored values back, such as language_id,
 * secret_id and device_id, so the save methods feed the request methods. setBaseUrl must run
 * before any request method, because every repository call passes baseUrl.
 */
package com.prilatec.learninghub.login.viewmodels

import android.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.prilatec.learninghub.login.repositories.LoginRepository
import com.prilatec.learninghub.models.Label.Labels
import com.prilatec.learninghub.models.UrlValidator
import com.prilatec.learninghub.models.changelabels.LabelChange
import com.prilatec.learninghub.models.forgotpassword.ForgotPassword
import com.prilatec.learninghub.models.forgotpassword.confirmpassword.ConfirmPassword
import com.prilatec.learninghub.models.login.AccessToken
import com.prilatec.learninghub.models.splashpage.SplashPage
import com.prilatec.learninghub.models.updatepassword.UpdatePassword
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.gson.Gson
import org.json.JSONObject

class LoginViewModel : ViewModel()
{
    /**
     * Reading this before setBaseUrl throws UninitializedPropertyAccessException. It holds the
     * stored URL as of that call, so a later change to the stored URL needs another setBaseUrl.
     */
    private lateinit var baseUrl: String

    fun setBaseUrl()
    {
        baseUrl = SharedPreferenceUtil.getBaseUrl()
    }

    /**
     * selectedId is sent as lang and labelType as page_name; getChangeLabels sends the same lang
     * but fixes page_name to "all".
     */
    fun getLabels(selectedId: String, labelType: String): LiveData<Labels>
    {
        val queryParams = HashMap<String, String>()
        queryParams["lang"] = selectedId
        queryParams["page_name"] = labelType

        return LoginRepository.getInstance().getLabels(baseUrl, queryParams)
    }

    fun getChangeLabels(selectedId: String): LiveData<LabelChange>
    {
        val queryParams = HashMap<String, String>()
        queryParams["lang"] = selectedId
        queryParams["page_name"] = "all"

        return LoginRepository.getInstance().changeLangLabels(baseUrl, queryParams)
    }

    fun checkForSplashPage(): LiveData<SplashPage>
    {
        val queryParams = HashMap<String, String>()
        // language_id comes from preferences, so it reflects the last saveLanguageId or saveLabels
        // call, not a parameter.
        queryParams["lang_id"] = SharedPreferenceUtil.readString("language_id")

        return LoginRepository.getInstance().checkForSplashPage(baseUrl, queryParams)
    }

    fun forgotPassword(selectedId: String? = null): LiveData<ForgotPassword>
    {
        val queryParams = HashMap<String, String>()

        // Null and empty both become an empty string, so the lang key is always sent;
        // forgotPassword() with no argument sends lang="".
        queryParams["lang"] = if (selectedId.isNullOrEmpty()) "" else selectedId

        return LoginRepository.getInstance().forgotPasswordSecurityQuestion(baseUrl, queryParams)
    }

    fun setPassword(userId: String, confirmPass: String, verificationCode: String): LiveData<ConfirmPassword>
    {
        val jsonObject = JSONObject()
        jsonObject.put("user_id", userId)
        jsonObject.put("password", confirmPass)
        jsonObject.put("verification_code", verificationCode)
        // The language is taken from stored preferences rather than from a parameter.
        jsonObject.put("lang_id", SharedPreferenceUtil.readString("language_id"))

        return LoginRepository.getInstance().setPassword(baseUrl, jsonObject)
    }

    fun saveLanguageId(selectedLabelId: String)
    {
        SharedPreferenceUtil.writeString("language_id", selectedLabelId)
    }

    fun saveLabels(it: Labels, selectedId: String)
    {
        // Null entries are skipped, but a null labels list throws at the !!. A later label with
        // the same keyName overwrites an earlier one: two entries keyed "login" leave only the
        // second translation. The whole map replaces label_map as one JSON string.
        val map = HashMap<String?, String?>()

        it.labels!!.filterNotNull().forEach { label ->
            map[label.keyName] = label.translation
        }
        SharedPreferenceUtil.writeString(
            "label_map", Gson().toJson(map)
        )
        SharedPreferenceUtil.writeString(
            "language_id", selectedId
        )
    }

    fun sessionRefresh(): LiveData<AccessToken>
    {
        val headerMap = HashMap<String, String>()
        headerMap["Content-Type"] = "application/json"

        val postParams = HashMap<String, String>()

        // These fields are read from values written by saveLoginAuthorizationInfo, so that method
        // must have run earlier for the stored credentials to be present.
        postParams["grant_type"] = "password"
        postParams["app_name"] = "learninghub"
        postParams["client_id"] = SharedPreferenceUtil.readString("secret_id")
        postParams["client_secret"] = SharedPreferenceUtil.readString("secret_key")
        postParams["username"] = SharedPreferenceUtil.readString("username")
        postParams["password"] = SharedPreferenceUtil.readString("password")
        postParams["language"] = SharedPreferenceUtil.readString("selected_language")

        return LoginRepository.getInstance().sessionRefresh(baseUrl, headerMap, postParams)
    }

    fun sendRegistrationToServer(newToken: String): LiveData<String>
    {
        val queryParams = HashMap<String, String>()
        queryParams["device_token"] = newToken
        // device_id is the value stored by saveBrandInformation.
        queryParams["device_id"] = SharedPreferenceUtil.readString("device_id")

        return LoginRepository.getInstance().sendRegistrationToServer(baseUrl, queryParams)
    }

    fun updatePasswordSecurityQuestion(): LiveData<UpdatePassword>
    {
        return LoginRepository.getInstance().updatePasswordSecurityQuestion(baseUrl)
    }

    fun saveBrandInformation(deviceId: String, urlValidatorGson: UrlValidator)
    {
        // Any null field hits a !! and throws NullPointerException. Color.parseColor throws
        // IllegalArgumentException on an unparseable string; "#FF0000" becomes the int 0xFFFF0000,
        // which is -65536. The header colour is parsed before any write, so a bad header colour
        // stores nothing. A failure on a later colour leaves the earlier keys already written.
        val brandingColorModel = urlValidatorGson.brandingColorModel!!

        val headerBackgroundColor = brandingColorModel.headerBackgroungColor!!

        val headerBackgroundColorHex = Color.parseColor(headerBackgroundColor)
        SharedPreferenceUtil.writeString("primary_key", urlValidatorGson.primaryKey!!)
        SharedPreferenceUtil.writeString("brand_logo", brandingColorModel.logo!!)
        SharedPreferenceUtil.writeString("device_id", deviceId)
        SharedPreferenceUtil.writeInt("brand_color", headerBackgroundColorHex)
        SharedPreferenceUtil.writeInt("brand_text_color", Color.parseColor(brandingColorModel.textColor!!))
        SharedPreferenceUtil.writeInt("elearning_color", Color.parseColor(brandingColorModel.elearningColor!!))
        SharedPreferenceUtil.writeInt("webinar_color", Color.parseColor(brandingColorModel.webinarColor!!))
        SharedPreferenceUtil.writeInt("classroom_color", Color.parseColor(brandingColorModel.classroomColor!!))
    }

    fun saveLoginAuthorizationInfo(urlValidatorGson: UrlValidator, strUsername: String, strPassword: String, selectedId: String)
    {
        // Only the first oauthInfoModel entry is used; an empty list throws
        // IndexOutOfBoundsException before anything is written.
        SharedPreferenceUtil.writeString("secret_key", urlValidatorGson.oauthInfoModel!![0].secret!!)
        SharedPreferenceUtil.writeString("secret_id", urlValidatorGson.oauthInfoModel!![0].id!!)
        SharedPreferenceUtil.writeString("username", strUsername)
        SharedPreferenceUtil.writeString("password", strPassword)
        SharedPreferenceUtil.writeString("selected_language", selectedId)
    }

    fun saveLoggedInFlag(isLoggedIn: Boolean)
    {
        SharedPreferenceUtil.setBool("logged_in", isLoggedIn)
    }

    fun saveDeviceToken(deviceToken: String) {
        // This key is separate from device_id, which sendRegistrationToServer reads.
        SharedPreferenceUtil.writeString("deviceToken", deviceToken)
    }

    fun saveAccessTokenInfo(it: AccessToken) {
        // A null token field throws at its !! after the earlier writes have been saved.
        SharedPreferenceUtil.writeString("access_token", it.accessToken!!)
        SharedPreferenceUtil.writeString("token_type", it.tokenType!!)
        SharedPreferenceUtil.writeString("refresh_token", it.refreshToken!!)
        SharedPreferenceUtil.writeInt("expire_in", it.expiresIn!!)
        // This resets logged_in to false and overrides any earlier saveLoggedInFlag(true), so a
        // caller that wants true must call saveLoggedInFlag afterwards.
        SharedPreferenceUtil.setBool("logged_in", false)
    }

    fun socialLogin(jsonObject: JSONObject): LiveData<String>
    {
        // The JSON object is passed to the repository unchanged, with no fields added from
        // preferences.
        return LoginRepository.getInstance().socialLogin(baseUrl, jsonObject)
    }
}
