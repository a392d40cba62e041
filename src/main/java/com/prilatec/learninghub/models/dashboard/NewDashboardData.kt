/*
 * Holds the dashboard payload that Gson fills from the JSON keys named in @SerializedName, and
 * lets it be passed between Android components as a Parcelable. writeToParcel lays the fields out
 * in one fixed order, and CREATOR.createFromParcel reads them back in exactly that order. The two
 * methods must therefore change together: adding, removing or reordering a field in only one of
 * them shifts every later read. Lists and maps are written as a count followed by their elements,
 * and the one nullable list carries a presence flag ahead of its count.
 */
package com.prilatec.learninghub.models.dashboard

import android.os.Parcel
import android.os.Parcelable
import com.prilatec.learninghub.models.announcemement.Announcement
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.prilatec.learninghub.models.upcommingcourse.Course
import com.google.gson.annotations.SerializedName

/**
 * leaderBoards is the only property declared nullable, and it defaults to null for constructor
 * callers. Every other property is non-null, so the parcel reader applies !! to each of them and
 * throws if a null comes back.
 */
class NewDashboardData(
    @SerializedName("course_status")
    var courseStatus: MyProgress,

    @SerializedName("upcoming_course")
    var upcomingCourseList: ArrayList<Course>,

    @SerializedName("courses")
    var mycourseList: ArrayList<com.prilatec.learninghub.models.mycourse.Course>,

    @SerializedName("announcements")
    var annoucementList: ArrayList<Announcement>,

    @SerializedName("status")
    var status: Boolean,

    @SerializedName("my_progress")
    var myProgress: MyProgress,

    @SerializedName("team_progress_count")
    var teamProgrss: TeamProgrss,

    @SerializedName("certificate_count")
    var certificateCount: CertificateCount,

    @SerializedName("team_certificate_count")
    var teamCertificateCount: TeamCertificateCount,

    @SerializedName("leader_boards_list")
    var leaderboardList: ArrayList<DashboardLeaderboard>,

    @SerializedName("total_upcoming_course")
    var totalUpcomingCourse: Int,

    @SerializedName("total_announcements")
    var totalAnnoucement: Int,

    @SerializedName("total_courses")
    var totalCourses: Int,

    @SerializedName("leader_boards_total")
    var totalLeaderBoard: Int,

    @SerializedName("widgets")
    var widget: HashMap<String, String>,

    @SerializedName("allWidgets")
    var allWidgets: HashMap<String, String>,

    @SerializedName("dashboard_widgets")
    var dashboardWidgetSequence: ArrayList<DashboardOptionWidgets>,

    @SerializedName("theme_settings")
    var themeSettings: ThemeSettings,

    @SerializedName("banner_course_from")
    var bannerCourseFrom: String,

    @SerializedName("webinars")
    var webinars: String,

    @SerializedName("classroom_training")
    var classroomTraining: String,

    @SerializedName("dashboard_my_schedule")
    var dashboardMySchedule: String,

    @SerializedName("dashboard_catalog")
    var dashboardCatalog: String,

    @SerializedName("leader_boards")
    var leaderBoards: ArrayList<MyLeaderBoard>? = null,

    @SerializedName("banner_courses")
    var bannerCoursesList: ArrayList<BannerCourse>

) : Parcelable {

    // Nested @Parcelize values travel through writeParcelable/readParcelable, since Kotlin source
    // cannot see the CREATOR that Parcelize generates.
    companion object CREATOR : Parcelable.Creator<NewDashboardData> {
        /**
         * Rebuilds the object by reading values in the order writeToParcel wrote them. Each list
         * is rebuilt by reading its size and then that many elements. A size of 0 skips the loop
         * and yields an empty list.
         */
        override fun createFromParcel(parcel: Parcel): NewDashboardData {
            // readParcelable gives null when null was written, and the !! turns that into a
            // NullPointerException. The writer must never have written null here.
            val courseStatus = parcel.readParcelable<MyProgress>(MyProgress::class.java.classLoader)!!
            val upcomingCourseListSize = parcel.readInt()
            // The count sizes the ArrayList up front. For three upcoming courses the stream holds
            // 3, followed by three parcelled Course entries.
            val upcomingCourseList = ArrayList<Course>(upcomingCourseListSize)
            for (i in 0 until upcomingCourseListSize) {
                upcomingCourseList.add(parcel.readParcelable<Course>(Course::class.java.classLoader)!!)
            }

            val mycourseListSize = parcel.readInt()
            val mycourseList = ArrayList<com.prilatec.learninghub.models.mycourse.Course>(mycourseListSize)
            for (i in 0 until mycourseListSize) {
                // The fully qualified name keeps mycourse.Course apart from the imported
                // upcommingcourse.Course. Each list is read with its own class's loader.
                mycourseList.add(parcel.readParcelable<com.prilatec.learninghub.models.mycourse.Course>(com.prilatec.learninghub.models.mycourse.Course::class.java.classLoader)!!)
            }

            val annoucementListSize = parcel.readInt()
            val annoucementList = ArrayList<Announcement>(annoucementListSize)
            for (i in 0 until annoucementListSize) {
                annoucementList.add(parcel.readParcelable<Announcement>(Announcement::class.java.classLoader)!!)
            }

            // The boolean travels as an int: writeToParcel writes 1 for true and 0 for false, and
            // any non-zero value reads back as true.
            val status = parcel.readInt() != 0
            val myProgress = parcel.readParcelable<MyProgress>(MyProgress::class.java.classLoader)!!
            val teamProgrss = parcel.readParcelable<TeamProgrss>(TeamProgrss::class.java.classLoader)!!
            val certificateCount = parcel.readParcelable<CertificateCount>(CertificateCount::class.java.classLoader)!!
            // TeamCertificateCount is written by its own writeToParcel rather than
            // writeParcelable, so no class name comes before it in the stream. It has to be read
            // by calling its CREATOR directly; readParcelable here would misread its flag ints.
            val teamCertificateCount = TeamCertificateCount.CREATOR.createFromParcel(parcel)
            val leaderboardListSize = parcel.readInt()
            val leaderboardList = ArrayList<DashboardLeaderboard>(leaderboardListSize)
            for (i in 0 until leaderboardListSize) {
                leaderboardList.add(parcel.readParcelable<DashboardLeaderboard>(DashboardLeaderboard::class.java.classLoader)!!)
            }

            val totalUpcomingCourse = parcel.readInt()
            val totalAnnoucement = parcel.readInt()
            val totalCourses = parcel.readInt()
            val totalLeaderBoard = parcel.readInt()
            // Map entries arrive as alternating key and value strings after the entry count. For
            // two entries the stream is 2, key1, value1, key2, value2.
            val widgetCount = parcel.readInt()
            val widget = HashMap<String, String>(widgetCount)
            for (i in 0 until widgetCount) {
                val key = parcel.readString()!!
                val value = parcel.readString()!!
                widget[key] = value
            }

            val allWidgetsCount = parcel.readInt()
            val allWidgets = HashMap<String, String>(allWidgetsCount)
            for (i in 0 until allWidgetsCount) {
                val key = parcel.readString()!!
                val value = parcel.readString()!!
                allWidgets[key] = value
            }

            val dashboardWidgetSequenceSize = parcel.readInt()
            val dashboardWidgetSequence = ArrayList<DashboardOptionWidgets>(dashboardWidgetSequenceSize)
            for (i in 0 until dashboardWidgetSequenceSize) {
                dashboardWidgetSequence.add(parcel.readParcelable<DashboardOptionWidgets>(DashboardOptionWidgets::class.java.classLoader)!!)
            }

            // From here on the order must match the writer exactly: theme settings, then five
            // strings, then the optional leader boards, then the banner courses last.
            val themeSettings = parcel.readParcelable<ThemeSettings>(ThemeSettings::class.java.classLoader)!!
            val bannerCourseFrom = parcel.readString()!!
            val webinars = parcel.readString()!!
            val classroomTraining = parcel.readString()!!
            val dashboardMySchedule = parcel.readString()!!
            val dashboardCatalog = parcel.readString()!!
            // A flag of 0 means the list was null and nothing more follows for it. A flag of 1
            // means a size and that many MyLeaderBoard entries follow. This keeps a null list
            // distinct from an empty one after the round trip.
            val leaderBoards = if (parcel.readInt() == 0) {
                null
            } else {
                val leaderBoardsSize = parcel.readInt()
                val leaderBoards = ArrayList<MyLeaderBoard>(leaderBoardsSize)
                for (i in 0 until leaderBoardsSize) {
                    leaderBoards.add(parcel.readParcelable<MyLeaderBoard>(MyLeaderBoard::class.java.classLoader)!!)
                }
                leaderBoards
            }

            val bannerCoursesListSize = parcel.readInt()
            val bannerCoursesList = ArrayList<BannerCourse>(bannerCoursesListSize)
            for (i in 0 until bannerCoursesListSize) {
                bannerCoursesList.add(parcel.readParcelable<BannerCourse>(BannerCourse::class.java.classLoader)!!)
            }

            return NewDashboardData(
                courseStatus,
                upcomingCourseList,
                mycourseList,
                annoucementList,
                status,
                myProgress,
                teamProgrss,
                certificateCount,
                teamCertificateCount,
                leaderboardList,
                totalUpcomingCourse,
                totalAnnoucement,
                totalCourses,
                totalLeaderBoard,
                widget,
                allWidgets,
                dashboardWidgetSequence,
                themeSettings,
                bannerCourseFrom,
                webinars,
                classroomTraining,
                dashboardMySchedule,
                dashboardCatalog,
                leaderBoards,
                bannerCoursesList
            )
        }

        /**
         * Returns an array of the requested length with every slot null, for the framework to
         * fill.
         */
        override fun newArray(size: Int): Array<NewDashboardData?> {
            return arrayOfNulls(size)
        }
    }

    // 0 declares that the parcelled contents include no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes the fields in the order createFromParcel consumes them, passing flags on to each
    // nested Parcelable.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeParcelable(courseStatus, flags)
            writeInt(upcomingCourseList.size)
            for (course in upcomingCourseList) {
                writeParcelable(course, flags)
            }

            writeInt(mycourseList.size)
            for (course in mycourseList) {
                writeParcelable(course, flags)
            }

            writeInt(annoucementList.size)
            for (announcement in annoucementList) {
                writeParcelable(announcement, flags)
            }

            writeInt(if (status) 1 else 0)
            writeParcelable(myProgress, flags)
            writeParcelable(teamProgrss, flags)
            writeParcelable(certificateCount, flags)
            // Written inline with no class-name header, which matches the direct CREATOR call on
            // the read side.
            teamCertificateCount.writeToParcel(parcel, flags)
            writeInt(leaderboardList.size)
            for (leaderboard in leaderboardList) {
                writeParcelable(leaderboard, flags)
            }

            writeInt(totalUpcomingCourse)
            writeInt(totalAnnoucement)
            writeInt(totalCourses)
            writeInt(totalLeaderBoard)
            // HashMap iteration order is unspecified. This does not matter, because the reader
            // puts each pair back into a map by key.
            writeInt(widget.size)
            for (entry in widget.entries) {
                writeString(entry.key)
                writeString(entry.value)
            }

            writeInt(allWidgets.size)
            for (entry in allWidgets.entries) {
                writeString(entry.key)
                writeString(entry.value)
            }

            writeInt(dashboardWidgetSequence.size)
            // The loop variable widget shadows the widget map property, but only inside this loop.
            for (widget in dashboardWidgetSequence) {
                writeParcelable(widget, flags)
            }

            writeParcelable(themeSettings, flags)
            writeString(bannerCourseFrom)
            writeString(webinars)
            writeString(classroomTraining)
            writeString(dashboardMySchedule)
            writeString(dashboardCatalog)
            // Writes the presence flag that createFromParcel checks before it reads any size for
            // this list.
            if (leaderBoards == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The !! is needed because leaderBoards is a mutable var property, which Kotlin
                // will not smart-cast after the null check.
                writeInt(leaderBoards!!.size)
                for (leaderBoard in leaderBoards!!) {
                    writeParcelable(leaderBoard, flags)
                }
            }

            writeInt(bannerCoursesList.size)
            for (bannerCourse in bannerCoursesList) {
                writeParcelable(bannerCourse, flags)
            }

        }
    }
}
