package com.prilatec.learninghub.realmdb

import android.util.Log
import com.prilatec.learninghub.models.knowledgerepomodels.KnowledgeRepoResponseDb
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import kotlin.properties.Delegates
import org.json.JSONArray
import org.json.JSONObject

/**
 * The anonymous ExclusionStrategy objects declare a parameter named clazz that shadows the
 * enclosing method's clazz argument.
 */
@Suppress("NAME_SHADOWING")
class RealmDb {

    fun deleteRealmDatabases(){
        var realm: Realm? = null
        try {
            realm= Realm.getInstance(LocalRealmConfig().config)
            realm.close()
        } catch (e: Exception) {
            e.printStackTrace()


        }
    }

    /**
     * All ApiRequest rows with this requestId are removed in one transaction. When nothing
     * matches, nothing is deleted.
     */
    fun deleteRealmRequests(requestId: Int?){
        val realm = Realm.getInstance(LocalRealmConfig().config)

        // Delete all matches

        realm.beginTransaction()
        val rows = realm.where(ApiRequest::class.java).equalTo("requestId",requestId).findAll()
        if (rows.isValid) {
            rows.deleteAllFromRealm()
        }
        realm.commitTransaction()
        realm.close()


    }


    fun <T> deleteRealmResponse(courseId: String, clazz: Class<T>?){
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var row by Delegates.notNull<ApiResponse>()
        realm.executeTransaction {
            row = realm.where(ApiResponse::class.java).equalTo(
                "method",clazz.toString()
            ).findFirst()!!
            Log.d("realmDbRead ",row.toString())
        }
        Gson().fromJson(row!!.response,clazz)
        realm.close()

    }
    /**
     * Only the first stored MyCourseResponse row is parsed. With no rows, indexing [0] throws
     * instead of returning null.
     */
    fun <T> readAllCourse(clazz: Class<T>) : T{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var realmResults by Delegates.notNull<RealmResults<MyCourseResponse>>()
        realm.executeTransaction {
            realmResults = realm.where(
                MyCourseResponse::class.java
            ).findAll()
            Log.d("realm course ",realmResults.toString())

        }
       try {
       return Gson().fromJson(
           realmResults[0]!!.apiResponse,
           clazz
       )
       } finally {
           realm.close()
       }

    }

    /**
     * If no Counts row has this countName, findFirst()!! throws inside the try and the delegate
     * stays unset. Reading it at the return then throws IllegalStateException rather than
     * returning a default.
     */
    fun readCounts(countName: String): String {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var counts by Delegates.notNull<Counts>()
        realm.executeTransaction {
          try {
              counts = realm.where(
                  Counts::class.java
              ).equalTo("countName",countName).findFirst()!!
              Log.d("realm course ", counts.toString())
          }catch (ex:Exception){
            ex.printStackTrace()
          }

        }
        try {
        return counts.countNumber
        } finally {
            realm.close()
        }
    }

    /**
     * Rows are matched on both method and folderId, so one class can have a cached response per
     * folder. When nothing matches, first() throws on the empty results and the catch swallows it.
     * Gson then parses the null string to null, so the method returns null.
     */
    fun <T> readKnowledgeRepoFolderApiResponse(folderId: String, clazz:
    Class<T>?): T? {
        val builder = GsonBuilder()
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }

            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return f!!.declaringClass == RealmObject::class.java
            }
        }).create()
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData: KnowledgeRepoResponseDb? = null

        try{
            realm.executeTransaction {
                // "$clazz" must match the clazz.toString() that saveKnowledgeRepoApiResponse
                // stores, including its "class " prefix.
                returnData = it.where(KnowledgeRepoResponseDb::class.java).equalTo(
                    "method","$clazz").findAll().where().equalTo("folderId",folderId).findAll().first()
            }
        }catch (ex:Exception){

        }

        val data = Gson().fromJson(returnData?.response, clazz)

        realm.close()

        return data
    }

    fun readLimitlessPath(courseCompletionId: String): String {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        println("cousecompletion id in readLimitlessPath   $courseCompletionId")
        var returnData by Delegates.notNull<LimitlessPdf>()
        realm.executeTransaction {
          try {
              returnData = realm.where(
                  LimitlessPdf::class.java
              ).equalTo("courseCompletionId",courseCompletionId).findFirst()!!
              Log.d("realm course ",returnData.toString())
              println("limitless realm is $returnData")
          }catch (ex:Exception){
            ex.printStackTrace()
          }

        }

        // As in readCounts, a missing courseCompletionId leaves the delegate unset, so this read
        // throws IllegalStateException.
        try {
        return returnData.filepath
        } finally {
            realm.close()
        }

    }

    /**
     * The result is null when no ApiResponse has this method key, and the realm is closed on both
     * branches before returning.
     */
    fun <T> readRealm(clazz: Class<T>?): T? {
        val builder = GsonBuilder()
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }

            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return f!!.declaringClass == RealmObject::class.java
            }
        }).create()
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData : ApiResponse? = null

        realm.executeTransaction {
            try{
                returnData = it.where(ApiResponse::class.java).equalTo(
                    "method","$clazz").findFirst()!!

                Log.d("realmDbRead " , returnData.toString())

            }catch (ex:Exception){

            }


        }

        return if(returnData == null){
            realm.close()
            null
        }else{
            val data = Gson().fromJson(returnData?.response, clazz)

            realm.close()

            data
        }

    }
    /**
     * Any failure, including no announcement with this id, makes the method return null instead of
     * throwing.
     */
    fun <T> readRealmAnnouncementDetail(announcementId:String,clazz: Class<T>): T?{
        try {
            val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
            try {
            var realmResults by Delegates.notNull<AnnouncementDetailsRealm>()
            realm.executeTransaction {
                realmResults = realm.where(
                    AnnouncementDetailsRealm::class.java
                ).equalTo("announcementId","$announcementId")
                    .findFirst()!!
                Log.d("realm announcemnets ",realmResults.toString())
            }

            return Gson().fromJson(
                realmResults.apiResponse,
                clazz
            )
            } finally {
                realm.close()
            }
        }catch (ex:Exception){
            return null
        }

    }

    fun <T> readRealmCourse(courseId: String, clazz: Class<T>): T{
        var realmResults by Delegates.notNull<ApiResponse>()
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        try {
            realmResults = realm.where(
                ApiResponse::class.java
            )?.equalTo("method", "$clazz")?.findFirst()!!
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        // When no response of this class is stored, the caught exception leaves realmResults unset,
        // so this read throws IllegalStateException.
        try {
        return Gson().fromJson(
            realmResults.response,
            clazz
        )
        } finally {
            realm.close()
        }

    }

    /**
     * Reads the CourseDetailsResponseDb row keyed by courseId, which saveCourseDetails and
     * saveAddCommentDetails both write. The result is null when nothing matches.
     */
    fun <T> readRealmCourseDetail(courseId: String, clazz: Class<T>
    ): T? {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData: CourseDetailsResponseDb? = null

        try{
            realm.executeTransaction {
                returnData = it.where(CourseDetailsResponseDb::class.java).equalTo(
                    "courseId",
                    courseId
                )?.findFirst()!!
                Log.d("realm course ",returnData.toString())
            }
        }catch (ex:Exception){

        }

        val data = Gson().fromJson(returnData?.apiResponse,clazz)

        realm.close()

        return data
    }

    fun <T> readRealmCourseNotes(courseId: String, clazz: Class<T>): T?{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData: CourseDetailsResponseDb? = null

        try{
            realm.executeTransaction {
                returnData = it.where(CourseDetailsResponseDb::class.java).equalTo(
                    "courseId",
                    courseId
                ).findFirst()!!
                Log.d("realm course ",returnData.toString())
            }
        }catch (ex:Exception){

        }

        val data = Gson().fromJson(returnData?.apiResponse,clazz)

                realm.close()

        return data
    }

    /**
     * When no row matches, the caught !! failure leaves returnData null, and Gson turns the null
     * string into a null result.
     */
    fun <T> readRealmData(clazz: Class<T>?): T? {
        val builder = GsonBuilder()
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>?): Boolean {
                return false
            }

            override fun shouldSkipField(f: FieldAttributes?): Boolean {
                return f!!.declaringClass == RealmObject::class.java
            }
        }).create()
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData: ApiResponse? = null

        try{
            realm.executeTransaction {
                returnData = it.where(ApiResponse::class.java).equalTo(
                    "method",
                    "$clazz"
                ).findFirst()!!
            }
        }catch (ex:Exception){

        }

        val data = Gson().fromJson(returnData?.response,clazz)

        realm.close()

        return data
    }
    fun <T> readRealmLeaderboardDetail(leaderboardId: String, clazz: Class<T>
    ): T {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        try {
        var realmResults by Delegates.notNull<LeaderboardRealm>()
        realm.executeTransaction {
            realmResults = realm.where(
                LeaderboardRealm::class.java
            ).equalTo("leaderboardId",leaderboardId)
                .findFirst()!!
            Log.d("realm leaderboardId ",realmResults.toString())
        }

        return Gson().fromJson(
            realmResults.apiResponse,
            clazz
        )
        } finally {
            realm.close()
        }

    }

    /**
     * On an empty table, realmResults[0] throws while logging inside the transaction, before the
     * size is logged.
     */
    fun <T> readRealmMessage(clazz: Class<T>): T{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        try {
        var realmResults by Delegates.notNull<RealmResults<MessageResponse>>()
        realm.executeTransaction {
          realmResults =   realm.where(
              MessageResponse::class.java
            ).findAll()
            Log.d("realm course ",realmResults[0]!!.messageId.toString())
            Log.d("realm size",realmResults.size.toString())
        }

        return Gson().fromJson(
            realmResults[0]!!.apiResponse,
            clazz
        )
        } finally {
            realm.close()
        }

    }

    /**
     * Any failure, including no row with this messageId, makes the method return null instead of
     * throwing.
     */
    fun <T> readRealmMessageDetail(messageId: String, clazz: Class<T>): T?{
        try {
            println("message id is$messageId")
            val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
            try {
            var realmResults by Delegates.notNull<MessageDetailsResponse>()
            realm.executeTransaction {
                realmResults = realm.where(
                    MessageDetailsResponse::class.java
                ).equalTo("messageId",messageId)
                    .findFirst()!!
                Log.d("realm course ",realmResults.toString())
            }

            return Gson().fromJson(
                realmResults.apiResponse,
                clazz
            )
            } finally {
                realm.close()
            }
        }catch (ex:Exception){
            return null
        }

    }

    /**
     * The result is null unless exactly one MyProgressResponse row has this courseStatus. No match
     * or several matches both give null, because Gson parses a null string to null.
     */
    fun <T> readRealmMyProgress(courseStatus:String,clazz:
    Class<T>?):T{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var realmResult : MyProgressResponse? = null
       realm.executeTransaction {
           try {
             val realmResults =  realm.where(
                   MyProgressResponse::class.java
               ).findAll()
               // count never goes past 1, so every match after the first keeps realmResult null.
               // For status "a" over rows [a, b] the first row is used; over rows [a, b, a] the
               // result is null.
               var count = 0
               // Only a single match counts; several matches give no result
               realmResults.forEach {
                   if(it.courseStatus == courseStatus){
                       if(count == 0){
                           count +=1
                           realmResult = it
                       }
                       else{
                           realmResult = null
                       }

                   }
               }
               Log.d("realm my progress ",realmResult.toString())
           }catch (ex:Exception){
               ex.printStackTrace()
           }
        }

        try {
        return Gson().fromJson(
            realmResult?.response,
            clazz
        )
        } finally {
            realm.close()
        }
    }
    /**
     * The realm is not closed here because the returned RealmResults are live and tied to this
     * instance. Closing it while the caller still reads them would invalidate them.
     */
    fun <T> readRealmMyProgressRequest(clazz: Class<T>?):
    RealmResults<MyProgressResponse>{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var results: RealmResults<MyProgressResponse>? = null
        realm.executeTransaction {
            results = realm.where(
                MyProgressResponse::class.java
            ).findAll()
        }

        return results!!


    }
    fun <T> readRealmQueryDetail(messageId: String, clazz: Class<T>
    ): T {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        try {
        var realmResults by Delegates.notNull<MessageDetailsResponse>()
        realm.executeTransaction {
            realmResults = realm.where(
                MessageDetailsResponse::class.java
            ).equalTo("messageId",messageId)
                .findFirst()!!
            Log.d("realm course ",realmResults.toString())
        }

        return Gson().fromJson(
            realmResults.apiResponse,
            clazz
        )
        } finally {
            realm.close()
        }

    }

    fun <T> readRealmRecommendationDetail(courseId: String, clazz:
    Class<T>): T? {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData: RecommendationDetailsResponseDb? = null

        try{
            realm.executeTransaction {
                returnData = it.where(RecommendationDetailsResponseDb::class.java).equalTo(
                    "courseId",
                    courseId
                ).findFirst()!!
                Log.d("realm course ",returnData.toString())
            }
        }catch (ex:Exception){

        }

        val data = Gson().fromJson(returnData?.apiResponse,clazz)

        realm.close()

        return data

    }

    /**
     * The realm stays open for the same reason as in readRealmMyProgressRequest: the live results
     * depend on it.
     */
    fun readRealmRequest(): RealmResults<ApiRequest>{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData by Delegates.notNull<RealmResults<ApiRequest>>()

        realm.executeTransaction {
            returnData = it.where(ApiRequest::class.java).findAll()
        }
        return returnData
    }


    /**
     * On an empty table findFirst()!! throws inside executeTransaction, which cancels the
     * transaction and rethrows to the caller.
     */
    fun readSingleRequest(): ApiRequest?{
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)

        var returnData by Delegates.notNull<ApiRequest>()

        realm.executeTransaction {
            returnData = it.where(ApiRequest::class.java).findFirst()!!
        }
        return returnData
    }

    fun <T> saveAddCommentDetails(courseId:String, response:String, clazz:
    Class<T>?) {
        val courseDetails = CourseDetailsResponseDb()
        courseDetails.courseId = courseId
        courseDetails.apiResponse = response
        courseDetails.method = "$clazz"
        Log.d("realmDb ",courseDetails.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(courseDetails)


        }
        realm.close()
    }

    fun <T> saveAnnouncementsDetails(announcementId:String,response: String, clazz: Class<T>?){
        val announcementDetails = AnnouncementDetailsRealm()
        announcementDetails.announcementId = announcementId
        announcementDetails.apiResponse = response
        announcementDetails.method = "$clazz"
        Log.d("realmDb ",announcementDetails.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(announcementDetails)


        }
        realm.close()

    }

    /**
     * The new id is the current max plus one, or 0 when the table is empty because max returns
     * null. For example, stored ids 0 and 4 give 5. Ids removed below the max by
     * deleteRealmRequests are never handed out again.
     */
    fun <T> saveApiRequest(request: String, clazz: Class<T>, jsonArray: JSONArray) {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var requestId = 0
        if(realm.where(ApiRequest::class.java).max("requestId")!=null) {
            realm.beginTransaction()
          requestId =   realm.where(ApiRequest::class.java).max("requestId")!!.toInt()+1
            realm.commitTransaction()
        }

        val dbRequest = ApiRequest()
        dbRequest.className = clazz.name
        dbRequest.requestId = requestId
        dbRequest.gsonRequest = request
        dbRequest.jsonArray = jsonArray.toString()
        Log.d("realmDb " , dbRequest.toString())

        realm.executeTransaction {
            realm.copyToRealmOrUpdate(dbRequest)


        }
        realm.close()


    }

    /**
     * This overload differs from the JSONArray one only in filling jsonObject instead of
     * jsonArray. The id rule is the same.
     */
    fun <T> saveApiRequest(request: String, clazz: Class<T>, jsonObj: JSONObject) {
        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        var requestId = 0
        if(realm.where(ApiRequest::class.java).max("requestId")!=null) {
            realm.beginTransaction()
            requestId =   realm.where(ApiRequest::class.java).max("requestId")!!.toInt()+1
            realm.commitTransaction()
        }

        val dbRequest = ApiRequest()
        dbRequest.className = clazz.name
        dbRequest.requestId = requestId
        dbRequest.gsonRequest = request
        dbRequest.jsonObject = jsonObj.toString()
        Log.d("realmDb ",dbRequest.toString())

        realm.executeTransaction {
            realm.copyToRealmOrUpdate(dbRequest)


        }
        realm.close()
    }

    /**
     * clazz!! and canonicalName!! throw for a null class or for a class with no canonical name,
     * such as an anonymous or local class. method stores clazz.toString(), the key that readRealm
     * and readRealmData match with "$clazz". Both forms give the same text, the name prefixed with
     * "class " or "interface ".
     */
    fun <T> saveApiResponse(response: String, clazz: Class<T>?) {
        val apiResponse = ApiResponse()

        apiResponse.className = clazz!!.canonicalName!!
        apiResponse.response = response
        apiResponse.method = clazz.toString()
        apiResponse.timeStamp = System.currentTimeMillis()
        Log.d("realmDb ",apiResponse.toString())


        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.apply {
            beginTransaction()
            copyToRealmOrUpdate(apiResponse)
            commitTransaction()
            close()
        }
    }
    /**
     * Stores the response of this class as the one that belongs to key (a module or course
     * completion id); readRealmData(clazz, key) serves it only for that key.
     */
    fun <T> saveApiResponse(response: String, clazz: Class<T>?, key: String) {
        saveApiResponse(response, clazz)
        SharedPreferenceUtil.writeString("stored_key_$clazz", key)
    }

    /** The stored response of this class when it was stored for key, else null. */
    fun <T> readRealmData(clazz: Class<T>?, key: String): T? =
        if (SharedPreferenceUtil.readString("stored_key_$clazz") == key) readRealmData(clazz) else null

    fun <T> saveCourse(courseId:String, response:String, clazz: Class<T>?) {
        val myCourse = MyCourseResponse()
        myCourse.courseId = courseId
        myCourse.apiResponse = response
        myCourse.method = "$clazz"
        Log.d("realmDb ",myCourse.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(myCourse)


        }
        realm.close()

    }

    fun <T> saveCourseDetails(courseId:String, response:String, clazz:
    Class<T>?) {
        val courseDetails = CourseDetailsResponseDb()
        courseDetails.courseId = courseId
        courseDetails.apiResponse = response
        courseDetails.method = "$clazz"
        Log.d("realmDb ",courseDetails.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(courseDetails)


        }
        realm.close()
    }

    /**
     * folderId is stored next to method so that readKnowledgeRepoFolderApiResponse can tell
     * folders apart for the same class. The null rules of saveApiResponse apply here too.
     */
    fun <T> saveKnowledgeRepoApiResponse(response: String, folderId: String,
                                         clazz: Class<T>?) {
        val apiResponse = KnowledgeRepoResponseDb()

        apiResponse.className = clazz!!.canonicalName!!
        apiResponse.response = response
        apiResponse.method = clazz.toString()
        apiResponse.timeStamp = System.currentTimeMillis()
        apiResponse.folderId = folderId
        Log.d("realmDb ",apiResponse.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.apply {
            beginTransaction()
            copyToRealmOrUpdate(apiResponse)
            commitTransaction()
            close()
        }
    }

    fun <T> saveLeaderBoardDetails(leaderboardId:String, response:String,
                                   clazz:
                                   Class<T>?) {
        val leaderboardRealm = LeaderboardRealm()
        leaderboardRealm.leaderboardId = leaderboardId
        leaderboardRealm.apiResponse = response
        leaderboardRealm.method = "$clazz"
        Log.d("realmDb ",leaderboardRealm.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(leaderboardRealm)


        }
        realm.close()

    }

    fun saveLimitlessPdf(courseCompletionId:String, filepth:String){
        val limitlessPdf = LimitlessPdf()
        limitlessPdf.courseCompletionId = courseCompletionId
        limitlessPdf.filepath = filepth
        Log.d("realmDb ",limitlessPdf.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(limitlessPdf)


        }
        realm.close()

    }

    /**
     * insertOrUpdate writes without returning a managed copy, so messageResponse stays unmanaged after
     * the transaction.
     */
    fun <T> saveMessage(messageId:String, response:String, clazz: Class<T>?) {
        val messageResponse = MessageResponse()
        messageResponse.messageId = messageId
        messageResponse.apiResponse = response
        messageResponse.method = "$clazz"
        Log.d("realmDb ", "${messageResponse.messageId}")

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.insertOrUpdate(messageResponse)


        }
        realm.close()
    }

    fun <T> saveMessageDetails(messageId:String, response:String, clazz: Class<T>?) {
        val messageResponse = MessageDetailsResponse()
        messageResponse.messageId = messageId
        messageResponse.apiResponse = response
        messageResponse.method = "$clazz"
        println("saved queriy is $messageId reposnse is $response")
        Log.d("realmDb ",messageResponse.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(messageResponse)


        }
        realm.close()
    }

    /**
     * courseStatus is the only field readRealmMyProgress filters on. Storing a second row with the
     * same status makes that read return null.
     */
    fun <T> saveMyProgressDetails(courseStatus:String, response:String, clazz:
    Class<T>?) {
        val myProgress = MyProgressResponse()
        myProgress.courseStatus = courseStatus
        myProgress.className = clazz!!.canonicalName!!
        myProgress.response = response
        myProgress.method = "$clazz"
        myProgress.timeStamp = System.currentTimeMillis()
        Log.d("realmDb ",myProgress.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(myProgress)
        }
        realm.close()

    }

    fun <T> saveRecommendationsDetails(courseId:String, response:String, clazz:
    Class<T>?) {
        val recommendationDetails = RecommendationDetailsResponseDb()
        recommendationDetails.courseId = courseId
        recommendationDetails.apiResponse = response
        recommendationDetails.method = "$clazz"
        Log.d("realmDb ",recommendationDetails.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(recommendationDetails)


        }
        realm.close()

    }

    fun <T> saveSentMessage(messageId:String, response:String, clazz: Class<T>?) {
        val sentMessagesResponse = SentMessagesResponse()
        sentMessagesResponse.messageId = messageId
        sentMessagesResponse.apiResponse = response
        sentMessagesResponse.method = "$clazz"
        Log.d("realmDb ",sentMessagesResponse.toString())

        val realm: Realm = Realm.getInstance(LocalRealmConfig().config)
        realm.executeTransaction {
            realm.copyToRealmOrUpdate(sentMessagesResponse)


        }
        realm.close()

    }

    /**
     * msgUnreadCount!! throws on null inside executeTransaction, which cancels the write and
     * rethrows. The finally block still closes the realm. readCounts reads the stored value back
     * by countName.
     */
    fun updateCounts(countName: String, msgUnreadCount: String?) {
        var realm: Realm? = null
        try {
          realm =  Realm.getInstance(LocalRealmConfig().config)
            // The database operations
            realm.executeTransaction { r ->
                val data = Counts()
                data.countName = countName
                data.countNumber = msgUnreadCount!!
                r.insertOrUpdate(data)
            }
        } finally {
            realm?.close()
        }


    }


}
