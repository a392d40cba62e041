/*
 * Wraps the Fast Android Networking library so callers can send POST, GET and multipart requests
 * with one call each and get the raw response text back. Each method attaches whichever optional
 * pieces are non-null and sets a priority or tag. When authentication is requested, it adds an
 * Authorization header built from the stored token_type and access_token, then hands the outcome
 * to a ResponseListener. Some POST paths also write the stored device_id and an is_mobile_app flag
 * into the body. Every response arrives through getAsString, and most paths reduce errors to the
 * fixed text "Error", so callers never see the status or message.
 */
package com.prilatec.learninghub.utils

import android.util.Log
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.StringRequestListener
import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

object WebServicesHelper {
    //sendPostRequest
    fun sendPostRequest(url:String,headerMap:HashMap<String,String>?=null,jsonObject: JSONObject?=null,listener: ResponseListener,jsonBodyMap:HashMap<String,String>?=null,isAuthenticationRequired:Boolean=true,jsonArray:JSONArray?=null,pathParameter:HashMap<String,String>?=null){
        // Each non-null body piece (JSON object, JSON array, form map) is attached in turn, but
        // only the JSON object and the form map get the device fields.
        Log.e("url=",url)
        val requestBuilder=AndroidNetworking.post(url)
        if (headerMap!=null) {
            requestBuilder.addHeaders(headerMap)
        }
        if (jsonObject!=null){
            // This changes the caller's JSONObject in place, so an object reused for another call
            // keeps these keys, and put replaces any device_id it already held.
            jsonObject.put("device_id",SharedPreferenceUtil.readString("device_id"))
            jsonObject.put("is_mobile_app","1")
            requestBuilder.addJSONObjectBody(jsonObject)
            // Only the key names are logged, e.g. ["email","device_id","is_mobile_app"], so field
            // values stay out of the log.
            Log.e("body=",jsonObject.names()?.toString().toString())
        }
        if (pathParameter!=null){
            requestBuilder.addPathParameter(pathParameter)
        }
        if (jsonArray!=null){
            requestBuilder.addJSONArrayBody(jsonArray)
            Log.e("body=","length=" + jsonArray.length())
        }
        if (jsonBodyMap!=null){
            // This also writes into the caller's own map and overwrites any device_id already
            // there.
            jsonBodyMap["device_id"] = SharedPreferenceUtil.readString("device_id")
            jsonBodyMap["is_mobile_app"] = "1"
            requestBuilder.addBodyParameter(jsonBodyMap)
            Log.e("body=", jsonBodyMap.keys.toString())
        }
        // Using the singleton as the tag gives every request from these POST helpers the same tag,
        // and that tag is what the library's tag-based cancel matches on.
        requestBuilder.setTag(WebServicesHelper)
        requestBuilder.setPriority(Priority.MEDIUM)
        if (isAuthenticationRequired){
            // This local map shadows the headerMap parameter, so the caller's map is not touched,
            // and these headers are added after any caller headers. The value is the token type
            // and the token joined by a space, e.g. "Bearer abc123".
            val headerMap = HashMap<String, String>()
            headerMap["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            headerMap["Content-Type"] = "application/json"
            requestBuilder.addHeaders(headerMap)
        }
        requestBuilder.build().getAsString(object : StringRequestListener {
                override fun onResponse(response: String) {
                    Log.e("response=", "length=" + response.length)
                    listener.onSuccess(response)
                }
                override fun onError(anError: ANError?) {
                    Log.e("error=",anError?.message.toString())
                    // The ANError detail is only logged, and the listener receives the fixed
                    // string "Error".
                    listener.onError("Error")
                }
            })
    }
    //sendPostAnyRequest
    fun sendPostAnyRequest(url:String,headerMap:HashMap<String,String>?=null,jsonObject: JSONObject?=null,listener: ResponseListener,jsonBodyMap:HashMap<String,Any>?=null,isAuthenticationRequired:Boolean=true,jsonArray:JSONArray?=null,pathParameter:HashMap<String,String>?=null){
        // Unlike sendPostRequest, this accepts form values of any type and leaves the JSON object
        // body without device fields.
        Log.e("url=",url)
        val requestBuilder=AndroidNetworking.post(url)
        if (headerMap!=null) {
            requestBuilder.addHeaders(headerMap)
        }
        if (jsonObject!=null){
            requestBuilder.addJSONObjectBody(jsonObject)
            Log.e("body=",jsonObject.toString())
        }
        if (pathParameter!=null){
            requestBuilder.addPathParameter(pathParameter)
        }
        if (jsonArray!=null){
            requestBuilder.addJSONArrayBody(jsonArray)
            Log.e("body=",jsonArray.toString())
        }
      if (jsonBodyMap!=null){
            jsonBodyMap ["device_id"] = SharedPreferenceUtil.readString("device_id")
            jsonBodyMap["is_mobile_app"] = "1"
            // Form parameters must be strings, so each value is converted with toString, e.g. 3
            // becomes "3" and true becomes "true".
            requestBuilder.addBodyParameter(jsonBodyMap.mapValues { it.value.toString() })
            // This logs the whole body including values, whereas sendPostRequest logs only the
            // keys.
            Log.e("body=", JSONObject(jsonBodyMap).toString())
        }
        requestBuilder.setTag(WebServicesHelper)
        requestBuilder.setPriority(Priority.MEDIUM)
        if (isAuthenticationRequired){
            val headerMap = HashMap<String, String>()
            headerMap["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            headerMap["Content-Type"] = "application/json"
            requestBuilder.addHeaders(headerMap)
        }
        requestBuilder.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                Log.e("response=", response)
                listener.onSuccess(response)
            }
            override fun onError(anError: ANError?) {
                Log.e("error=",anError?.message.toString())
                listener.onError("Error")
            }
        })
    }
    //sendLinkedInPostRequest
    fun sendLinkedInPostRequest(url:String,headerMap:HashMap<String,String>?=null,jsonObject: JSONObject?=null,listener: ResponseListener){
        // No Authorization header and no device fields are sent, so any credentials must come in
        // through headerMap.
        Log.e("url=",url)
        val requestBuilder=AndroidNetworking.post(url)
        if (headerMap!=null) {
            requestBuilder.addHeaders(headerMap)
        }
        if (jsonObject!=null){
            requestBuilder.addJSONObjectBody(jsonObject)
            Log.e("body=",jsonObject.toString())
        }
        requestBuilder.setTag(WebServicesHelper)
        requestBuilder.setPriority(Priority.MEDIUM)
        requestBuilder.build().getAsString(object : StringRequestListener {
            override fun onResponse(response: String) {
                Log.e("response=", response)
                listener.onSuccess(response)
            }
            override fun onError(anError: ANError?) {
                Log.e("error=",anError?.message.toString())
                listener.onError("Error")
            }
        })
    }
    //sendGet Request
    fun getRequest(url:String,isAuthenticationRequired:Boolean=true,headerMap:HashMap<String,String>?=null,listener: ResponseListener,queryParameter:HashMap<String,String>?=null){
        // Here the auth headers are added before the caller's headerMap, which is the reverse of
        // the order in the POST helpers.
        val requestBuilder=AndroidNetworking.get(url)
        if (isAuthenticationRequired){
            val headerMap = HashMap<String, String>()
            headerMap["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            headerMap["Content-Type"] = "application/json"
            requestBuilder.addHeaders(headerMap)
        }
        Log.e("url=",url)
        if (headerMap!=null){
            requestBuilder.addHeaders(headerMap)
        }
        if (queryParameter!=null){
            // Query values go onto the URL, e.g. {page=2} on .../courses gives .../courses?page=2.
            requestBuilder.addQueryParameter(queryParameter)
        }
        // When no query map is given, this logs the text "null".
        Log.e("body=",queryParameter.toString())
        requestBuilder.build().getAsString(object :StringRequestListener{
            override fun onResponse(response: String) {
                listener.onSuccess(response)
                Log.e("response=",response)
            }

            override fun onError(anError: ANError?) {
                listener.onError("Error")
                Log.e("error=",anError?.message.toString())
            }
        })
    }
    fun getOkHttpClient(): OkHttpClient {
        // Certificates and host names are checked by the platform defaults
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // Connecting, reading and writing may each take up to 120 seconds before the call fails
        // with a timeout.
        builder.connectTimeout(120, TimeUnit.SECONDS)
        builder.readTimeout(120, TimeUnit.SECONDS)
        builder.writeTimeout(120, TimeUnit.SECONDS)
        return builder.build()
    }

    //sendMultipartRequest
    fun sendMultipartRequest(url:String,fileKey:String?=null,file: File?=null,dataMap:HashMap<String,String>?=null,tag:String,listener: ResponseListener,fileMap:HashMap<String,File>?=null,isAuthenticationRequired:Boolean=true){
        val requestBuilder=AndroidNetworking.upload(url)
        // A file missing on disk is skipped without error and the request still goes out; fileMap
        // entries get no such existence check.
        if (fileKey!=null&&file!=null&&file.exists()){
            requestBuilder.addMultipartFile(fileKey,file)
        }
        if (dataMap!=null) {
            for (item in dataMap) {
                requestBuilder.addMultipartParameter(item.key, item.value)
            }
        }
        Log.e("url=",url)
        Log.e("body=",dataMap.toString())
        // Unlike the other helpers, the tag comes from the caller, so uploads can be told apart
        // from the shared WebServicesHelper tag.
        requestBuilder.setTag(tag)
        if (fileMap!=null){
            for (item in fileMap){
                requestBuilder.addMultipartFile(item.key,item.value)
            }
        }
        if (isAuthenticationRequired){
            val headerMap = HashMap<String, String>()
            headerMap["Authorization"] = SharedPreferenceUtil.readString("token_type") + " " + SharedPreferenceUtil.readString("access_token")
            headerMap["Content-Type"] = "application/json"
            requestBuilder.addHeaders(headerMap)
        }
        Log.e("url= ",url)
        Log.e("body= ",dataMap.toString())
        // The progress callback has an empty body, so upload progress is ignored.
        requestBuilder.build().setUploadProgressListener({ bytesUploaded, totalBytes ->
        }).getAsString(object : StringRequestListener {
            override fun onError(anError: ANError?) {
                // Here the listener receives the ANError's toString instead of the fixed "Error",
                // and onResponse passes a null body on as the text "null".
                listener.onError(anError.toString())
            }
            override fun onResponse(response: String?) {
                listener.onSuccess(response.toString())
            }
        })
    }

/**
 * This interface is nested in WebServicesHelper, so callers write
 * WebServicesHelper.ResponseListener, and each completed request reaches one of its two methods.
 */
interface ResponseListener{
    fun onSuccess(response:String)
    fun onError(errorMessage:String)
}
}
