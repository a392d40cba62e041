package com.prilatec.learninghub.mycourses.views

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import com.prilatec.learninghub.R
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.components.LoadingProgressBar
import com.prilatec.learninghub.dialogs.CourseRulesDialog
import com.prilatec.learninghub.dialogs.FilterInstructorList
import com.prilatec.learninghub.dialogs.ShareDialog
import com.prilatec.learninghub.dialogs.UnEnrollDialog
import com.prilatec.learninghub.models.Instructors
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.mycourses.viewmodels.CourseDetailsViewModel
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import java.util.Locale

/**
 * This activity handles the course detail actions: instructors, notes, rules, sharing, unenrolling
 * and demo material. Each network action is gated by a connectivity check.
 */
class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Must be assigned before any click handler runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var courseDetailsGson: CourseDetails
    private var courseId: String? = null

    private lateinit var courseDetailsViewModel:CourseDetailsViewModel

    lateinit var loadingProgressBar : LoadingProgressBar

    private var demoClicked = false

    lateinit var instructorList: ArrayList<Instructors>
    /**
     * May stay unset until notes load; callers check isInitialized before reading it.
     */
    lateinit var previousNote: String

    private fun onInstructorsClick(view: View) {
        // Every click action is refused while offline and shows the functionality_not_available
        // label instead.
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            val courseIdValue = courseId
            // A null sessionId falls back to "0". Both sessionDetails and instructorList must be
            // non-null, or this throws.
            val sessionIdValue = if (courseDetailsGson.instructorField == true) {
                courseDetailsGson.sessionDetails!!.sessionId ?: "0"
            } else {
                courseDetailsGson.sessionDetails!!.sessionId ?: "0"
            }
            showAskTheExpertDialog(courseIdValue, sessionIdValue, courseDetailsGson.instructorList!!)
        }
    }

    private fun showInstructorFilter(instructorList: ArrayList<Instructors>) {
        val dialog = FilterInstructorList(this, instructorList,
            object : FilterInstructorList.FilterDialogListener {
                override fun onFilterSelected(item: String, position: Int) {
                    // Position 0 does nothing. Every other position maps to the instructor one
                    // index lower, so position 3 selects index 2.
                    if (position > 0) {
                        setInstructorId(position-1)
                    }
                }
            })

        // Set Dialog Properties
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Show Dialog
        val color = ColorDrawable(Color.TRANSPARENT)
        // The transparent background is inset by 60 px on every side, so a full-width dialog keeps
        // a margin. On a 1080 px wide screen, the visible content is 960 px wide.
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        // Applied after show() so this FILL_PARENT width is the one the shown window keeps. The
        // params were copied from the window before showing.
        dialog.window?.attributes = layoutParams
    }


    private fun onNoteClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            // The dialog opens only once previousNote has been set. If no note has loaded yet,
            // this click starts observing but shows nothing.
            observeCourseNotes()
            if (::previousNote.isInitialized) {
                showAddNotesDialog(previousNote)
            }
        }
    }

    private fun showCourseRules() {
        val dialog = CourseRulesDialog(this, courseDetailsGson)

        // Set Dialog Properties
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        // Show Dialog
        val color = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        dialog.window?.attributes = layoutParams
    }

    private fun onNoteLinkClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            observeCourseNotes()
            if (::previousNote.isInitialized) {
                showAddNotesDialog(previousNote)
            }
        }
    }

    private fun showShareDialog(shareLink : String) {
        val shareAdapterListener = object : ShareDialog.ShareAdapterListener {
            override fun linkedInLogin(message: String) {
                var intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, message);
                val pm: PackageManager = packageManager
                val activityList = pm.queryIntentActivities(intent,0)
                var flag = false
                for(app in activityList)
                {
                    // Package names are lowercased and prefix-matched. The first matching activity
                    // becomes the explicit target.
                    if(app.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith("com.linkedin"))
                    {
                        intent.setPackage(app.activityInfo.packageName)
                        flag = true
                        break
                    }
                }
                // No chooser is shown. The intent starts only when a matching app was found;
                // otherwise a toast explains why.
                if (flag) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "LinkedIn app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }

            override fun shareEmail(message: String) {
                // A mailto: URI with ACTION_SENDTO limits the resolved apps to email handlers.
                val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "addresses")
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject")
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(emailIntent);
            }

            override fun shareFacebook(message: String) {
                var facebookintent = Intent(Intent.ACTION_SEND)
                facebookintent.type = "text/plain"

                // The title and the text extras both carry the same message.
                val strTitle: String = message
                val strAppLink: String = message

                facebookintent.putExtra(Intent.EXTRA_TITLE, strTitle);
                facebookintent.putExtra(Intent.EXTRA_TEXT, strAppLink);

                var facebookAppFound = false
                val matches: List<ResolveInfo> = packageManager.queryIntentActivities(facebookintent, 0)

                for (info in matches) {
                    // Same prefix rule as the LinkedIn branch, using FACEBOOK_PACKAGE_NAME.
                    if (info.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(FACEBOOK_PACKAGE_NAME)) {
                        facebookintent.setPackage(info.activityInfo.packageName)
                        facebookAppFound = true
                        break
                    }
                }
                if (facebookAppFound) {
                    startActivity(facebookintent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "Facebook app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }

            override fun shareLink(message: String) {
                var clipboard = getSystemService(
                    Context.CLIPBOARD_SERVICE
                ) as ClipboardManager
                var clip = ClipData.newPlainText("label", message);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this@CourseDetailsActivity, "Link is copied Successfully", Toast.LENGTH_LONG).show()
            }

            override fun shareTwetter(message: String) {
                var intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, message);
                val pm: PackageManager = packageManager
                val activityList = pm.queryIntentActivities(intent,0)
                var flag = false
                for(app in activityList)
                {
                    // Same prefix rule, using TWITTER_PACKAGE_NAME.
                    if(app.activityInfo.packageName.lowercase(Locale.getDefault()).startsWith(
                            TWITTER_PACKAGE_NAME))
                    {
                        intent.setPackage(app.activityInfo.packageName)
                        flag = true
                        break
                    }
                }
                if (flag) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@CourseDetailsActivity, "Twitter app not Insatlled in your mobile", Toast.LENGTH_LONG).show()
                }
            }
        }

        val dialog = ShareDialog(this, shareLink, shareAdapterListener)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        val color = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(color, 60)
        dialog.window!!.setBackgroundDrawable(inset)
        dialog.show()

        dialog.window?.attributes = layoutParams
    }

    private fun onShareClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            showShareDialog(courseDetailsGson.shareDeepLink.toString())
        }
    }

    private fun showUnEnrollDialog() {
        val unEnrollDialog = UnEnrollDialog(this, object : UnEnrollDialog.UnEnrollDialogListener {
            override fun unEnrollCourse(dialog: UnEnrollDialog) {
                // Progress is shown before the connectivity check, so both branches must hide it.
                loadingProgressBar.showProgress()
                if(!isInternetAvailable(this@CourseDetailsActivity)){
                    loadingProgressBar.hideProgress()
                    dialog.dismiss()
                    showMessage(labelMap["functionality_not_available"] as String)
                } else {
                    // Throws if courseDetails or its courseId is null.
                    courseDetailsViewModel.unEnroll(courseDetailsGson.courseDetails!!.courseId!!)
                        .observe(this@CourseDetailsActivity) { it ->
                        val activity = this@CourseDetailsActivity
                        activity.loadingProgressBar.hideProgress()
                        // The dialog closes only on a non-null response with a true status.
                        // Otherwise the progress is hidden and the dialog stays open with no
                        // message. A non-null response with a null status throws.
                        if (it != null && it.status!!) {
                            dialog.dismiss()
                            // The result is set before finish() so the caller receives it.
                            activity.finishWithResult(true)
                            activity.finish()
                            Toast.makeText(activity, it.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }
            }
        })
        unEnrollDialog.show()
        // The layout is applied after show() so the full-width setting sticks to the shown window.
        unEnrollDialog.window!!.setLayout(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    }

    private fun onShareLinkClick(view: View) {
        if(!isInternetAvailable(this)){
            showMessage(labelMap["functionality_not_available"] as String)
        } else {
            showShareDialog(courseDetailsGson.shareDeepLink.toString())
        }
    }

    private fun updateUnenrollButton(courseDetailsGson1: CourseDetails) {
        // The button is hidden only when unenrollBtn is exactly 0. A null courseDetails or a null
        // flag compares unequal to 0 and leaves the button visible.
        val shouldHideButton = courseDetailsGson1.courseDetails?.unenrollBtn == 0

        if (shouldHideButton) {
            findViewById<Button>(R.id.btnCourse).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.btnCourse).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnCourse).text = labelMap["unenroll"] as CharSequence?
            findViewById<Button>(R.id.btnCourse).background.setTint(getBrandColor())
        }
    }

    private fun onDemoMaterialClick(view: View) {
        // Only the first click opens the demo material. Each later click shows a wait toast until
        // demoClicked is cleared.
        if (!demoClicked) {
            demoClicked = true
        } else {
            showToastShort(getString(R.string.please_wait_while_demo_material_will_open))
            return
        }
        openDemoMaterial()
    }

}
