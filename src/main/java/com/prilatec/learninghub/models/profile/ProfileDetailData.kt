/*
 * Models the profile detail payload as one Gson-mapped object. Each constructor property is bound
 * to a JSON key through @field:SerializedName, which puts the annotation on the backing field that
 * Gson reads. The object gathers course progress, badges, points, leaderboards, transcripts,
 * current learning records, certificates, profile data and progress colours, with separate total
 * counters beside the lists.
 */
package com.prilatec.learninghub.models.profile

import com.prilatec.learninghub.models.CurrentLearningModel
import com.prilatec.learninghub.models.leaderboard.MyLeaderBoard
import com.prilatec.learninghub.models.mybadges.Badge
import com.prilatec.learninghub.models.myprogress.MyProgress
import com.google.gson.annotations.SerializedName

/**
 * The total counters are separate Ints read from the response, and nothing here ties them to the
 * sizes of the lists. isAddToLinkedInAllowed is an Int to match a numeric JSON value, because Gson
 * rejects a number for a Boolean property.
 */
class ProfileDetailData(
        @field:SerializedName("course_status") var courseStatus: MyProgress,
        @field:SerializedName("my_badges") var badgesList: ArrayList<Badge>,
        @field:SerializedName("badges_image_url") var badgeImageUrl : String,
        @field:SerializedName("status") var status : Boolean,
        @field:SerializedName("total_my_badges") var badgeCount : Int,
        @field:SerializedName("sum_points") var points : Int,
        @field:SerializedName("leader_boards_list") var leaderBoards : ArrayList<MyLeaderBoard>,
        @field:SerializedName("transcript") var transcriptList : ArrayList<TranscriptCreditModel>,
        @field:SerializedName("current_learning_record") var currentLearningList : ArrayList<CurrentLearningModel>,
        @field:SerializedName("profile") var profileData : Profile,
        @field:SerializedName("certificate") var certificateList : ArrayList<CertificateModel>,
        @field:SerializedName("progress_colors") var themeSettings : ProfilePieColorTheme,
        @field:SerializedName("total_transcript") var totalTranscript : Int,
        @field:SerializedName("total_current_learning_record") var totalCurrentLearningRecord : Int,
        @field:SerializedName("total_certificates") var totalCertificate : Int,
        @field:SerializedName("allow_share_certificate_linkedin") var isAddToLinkedInAllowed : Int,
)
