package com.prilatec.learninghub.mycourses.views

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.prilatec.learninghub.R
import com.prilatec.learninghub.adapters.LearningObjectAdapter
import com.prilatec.learninghub.commonactivities.BaseActivity
import com.prilatec.learninghub.learningobject.view.LearningObjectActivity
import com.prilatec.learninghub.models.coursedetails.CourseDetails
import com.prilatec.learninghub.models.coursedetails.ModulesDetail
import com.prilatec.learninghub.utils.AppConstants
import com.prilatec.learninghub.utils.GlideImageHelper
import com.prilatec.learninghub.utils.SharedPreferenceUtil
import com.prilatec.learninghub.utils.getBrandColor
import com.prilatec.learninghub.utils.isInternetAvailable
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.Serializable
import com.github.clans.fab.FloatingActionButton as ClansFloatingActionButton

class CourseDetailsActivity : BaseActivity(), MediaPlayer.OnPreparedListener,
  MediaPlayer.OnCompletionListener, View.OnClickListener {

  /**
   * Must be assigned before setupCourseDetailsUi runs, or access throws
   * UninitializedPropertyAccessException. courseDetails, modulesDetails, allFolders and
   * certificateValid must also be non-null, because of the !! uses below.
   */
  lateinit var courseDetailsGson: CourseDetails

  /**
   * When true, the download icon stays hidden. The value is also passed to every
   * LearningObjectAdapter and to LearningObjectActivity.
   */
  var fromUpcoming = false
  /**
   * Rewritten on every session-module launch from isAllSessionAllowed. It defaults to "0" when
   * that value is null or reading it fails.
   */
  private var allSessionAllowedState: String = ""


  /**
   * Binds every view from courseDetailsGson and wires the click handlers. It can run again on the
   * same model, since every visibility it touches is set explicitly each time.
   */
  @SuppressLint("SetTextI18n")
  private fun setupCourseDetailsUi() {
    val isInternetAvailable = isInternetAvailable(this)
    // Because && short-circuits, assignCourseDetails is dereferenced only when offline and the
    // status is neither "3" nor "4". Online, a null assignCourseDetails is never touched.
    if (!isInternetAvailable && (courseDetailsGson.courseDetails!!.status != "3") && (courseDetailsGson.courseDetails!!.status != "4")) {
      if (!validateDate(
          courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(),
          courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
        )
      ) {
        println(
          "validated date in setup ui ${
            validateDate(
              courseDetailsGson.assignCourseDetails!!.courseEndDate.toString(),
              courseDetailsGson.assignCourseDetails!!.courseStartDate.toString()
            )
          }"
        )
      }
    }

    findViewById<TextView>(R.id.txtCourseName).text = courseDetailsGson.courseDetails?.name
    // FROM_HTML_MODE_LEGACY needs API 24. Older devices use the deprecated single-argument
    // overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      findViewById<TextView>(R.id.txtDescriptionDetail).text =
        Html.fromHtml(courseDetailsGson.courseDetails?.description, Html.FROM_HTML_MODE_LEGACY)
    } else {
      @Suppress("DEPRECATION")
      findViewById<TextView>(R.id.txtDescriptionDetail).text = Html.fromHtml(courseDetailsGson.courseDetails?.description)
    }

    applyCourseType(courseDetailsGson.courseDetails?.type)
    Typeface.createFromAsset(assets, "font/montserrat_regular.ttf")

    // portrait_only false selects the *Tablet views. Each feature below configures one of its pair
    // and hides or ignores the other.
    if (!resources.getBoolean(R.bool.portrait_only)) {
      findViewById<FloatingActionButton>(R.id.fabCourseTypeTablet).setOnClickListener {
        showCourseTypeInfo(this, it)
      }
    } else {

      findViewById<FloatingActionButton>(R.id.fabCourseType).setOnClickListener {
        showCourseTypeTooltip(this, it)
      }
    }

    // The download icon appears only when not opened from upcoming, offline_availability is "1",
    // and the network is up. Every other case hides it.
    if (!fromUpcoming) {
      if (courseDetailsGson.courseDetails!!.offline_availability == "1") {
        if (isInternetAvailable(this)) {
          findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.VISIBLE
          findViewById<ImageView>(R.id.ivDownloadCourse).setImageResource(R.drawable.ic_download)
          findViewById<ImageView>(R.id.ivDownloadCourse).backgroundTintList = ColorStateList.valueOf(getBrandColor())
          findViewById<ImageView>(R.id.ivDownloadCourse).imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
              this,
              R.color.white
            )
          )
        } else {
          findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
        }
      } else {
        findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
      }
    } else {
      findViewById<ImageView>(R.id.ivDownloadCourse).visibility = View.GONE
    }

    Glide.with(this@CourseDetailsActivity)
      .applyDefaultRequestOptions(
        GlideImageHelper.instance.getDefaultRequestOptions(
          R.drawable.ic_photo_placeholder,
          R.drawable.ic_photo_placeholder
        )
      )
      .load(courseDetailsGson.courseDetails?.courseThum)
      .into(findViewById<ImageView>(R.id.imgCourseDetail))



    // A missing labelMap key gives null, which a TextView shows as empty text.
    findViewById<Button>(R.id.btnCourseDetail).text = labelMap["view_details"]
    findViewById<Button>(R.id.btnCourseDetail).background.setTint(getBrandColor())
    findViewById<Button>(R.id.btnCourseDetail).setOnClickListener {
      openCourseDetails(this@CourseDetailsActivity, it)
    }

    findViewById<Button>(R.id.btnCourse).setOnClickListener { view ->
      handleUnenroll(this@CourseDetailsActivity, view)
    }

    findViewById<ClansFloatingActionButton>(R.id.fabUnEnrollButton).setOnClickListener { view ->
      handleUnenrollClick(this@CourseDetailsActivity, view)
    }

    // The certificate button needs three things: certificateValid is true, status is "3", and
    // certificateId is not "0". certificateValid!! throws when null. A null certificateId prints
    // as "null", which is not "0", so it does not hide the button.
    if (resources.getBoolean(R.bool.portrait_only)) {
      if (!courseDetailsGson.certificateValid!!) {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else if (courseDetailsGson.courseDetails?.status != "3") {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else if (courseDetailsGson.courseDetails?.certificateId.toString() == "0") {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).colorNormal = getBrandColor()
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).labelText = labelMap["certificate"]

        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).setOnClickListener {
          onCertificateClick(this@CourseDetailsActivity, it)
        }
      }
    } else {

      if (!courseDetailsGson.certificateValid!!) {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else if (courseDetailsGson.courseDetails?.status != "3") {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else if (courseDetailsGson.courseDetails?.certificateId.toString() == "0") {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.GONE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificate).visibility = View.GONE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).colorNormal = getBrandColor()
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).labelText = labelMap["certificate"]
        findViewById<ClansFloatingActionButton>(R.id.fabCourseCertificateTablet).setOnClickListener {
          onCertificateClick2(this@CourseDetailsActivity, it)
        }
      }
    }


    if (!resources.getBoolean(R.bool.portrait_only)) {
      findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).labelText = labelMap["ask_the_expert"]

      // Any expertWorkFlowStatus other than "0" shows the button, including an empty value.
      // Tablets route to onInstructorsClick, phones to onLaunchSessionClick.
      if (SharedPreferenceUtil.expertWorkFlowStatus != "0") {
        println("ask the expert id is ${courseDetailsGson.courseDetails!!.instructorId}")

        val temp1 =
          (courseDetailsGson.courseDetails!!.type.equals("0")) && courseDetailsGson.courseDetails!!.instructorId != "0"
        Log.e("temp1, temp2 : ", "$temp1 - ${true}")
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).setOnClickListener {
          onInstructorsClick(this@CourseDetailsActivity, it)
        }
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButtonTablet).visibility = View.GONE
      }
    } else {
      findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).labelText = labelMap["ask_the_expert"]

      if (SharedPreferenceUtil.expertWorkFlowStatus != "0") {
        println("ask the expert id is ${courseDetailsGson.courseDetails!!.instructorId}")

        val temp1 = (courseDetailsGson.courseDetails!!.type.equals("0")
            && courseDetailsGson.courseDetails!!.instructorId != "0")
        Log.e("temp1, temp2 : ", "$temp1 - ${true}")
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).setOnClickListener {
          onLaunchSessionClick(this@CourseDetailsActivity, it)
        }
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabAskTheExpertButton).visibility = View.GONE
      }
    }

    if (!resources.getBoolean(R.bool.portrait_only)) {
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).labelText = labelMap["notes"]
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility = View.VISIBLE
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).setOnClickListener {
        onNoteLinkClick(this@CourseDetailsActivity, it)
      }
    } else {
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).labelText = labelMap["notes"]
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).visibility = View.VISIBLE
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButtonTablet).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabAddNotesButton).setOnClickListener {
        onNoteClick(this@CourseDetailsActivity, it)
      }
    }

    if (!resources.getBoolean(R.bool.portrait_only)) {
      findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).labelText = "Share"
      findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).visibility = View.VISIBLE
      findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).setOnClickListener {
        onShareLinkClick(this@CourseDetailsActivity, it)
      }
    } else {
      findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).labelText = "Share"
      if (courseDetailsGson.wantToShareCourse.equals("1")) {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.VISIBLE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.GONE
      }
      findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).visibility = View.VISIBLE
      findViewById<ClansFloatingActionButton>(R.id.fabShareButtonTablet).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabCourseShare).setOnClickListener {
        onShareClick(this@CourseDetailsActivity, it)
      }
    }

    //demo material
    if (!resources.getBoolean(R.bool.portrait_only)) {


      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).labelText = labelMap["demo_material"]
      // A null demoMaterialFlag counts as false and hides the button.
      if (courseDetailsGson.courseDetails?.demoMaterialFlag == true) {
        findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.VISIBLE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.GONE
      }
      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).setOnClickListener {
        handleDemoClick(this@CourseDetailsActivity, it)
      }
    } else {

      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).colorNormal = getBrandColor()
      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterialTablet).visibility = View.GONE
      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).labelText = labelMap["demo_material"]

      if (courseDetailsGson.courseDetails?.demoMaterialFlag == true) {
        findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.VISIBLE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).visibility = View.GONE
      }

      findViewById<ClansFloatingActionButton>(R.id.fabDemoMaterial).setOnClickListener {
        onDemoMaterialClick(this@CourseDetailsActivity, it)
      }
    }

    //course rules
    if (!resources.getBoolean(R.bool.portrait_only)) {
      findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.GONE

      // A null modulesDetails throws at size!!. The rules button needs at least one module.
      if (courseDetailsGson.modulesDetails?.size!! <= 0) {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.GONE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).colorNormal = getBrandColor()
        println("rules label is ${labelMap["rule"]}")
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).labelText = labelMap["rule"]
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).setOnClickListener {
          onRefreshClick(this@CourseDetailsActivity, it)
        }
      }
    } else {
      findViewById<ClansFloatingActionButton>(R.id.fabCourseRulesTablet).visibility = View.GONE
      if (courseDetailsGson.modulesDetails?.size!! <= 0) {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.GONE
      } else {
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).visibility = View.VISIBLE
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).colorNormal = getBrandColor()
        println("rules label is ${labelMap["rule"]}")
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).labelText = labelMap["rule"]
        findViewById<ClansFloatingActionButton>(R.id.fabCourseRules).setOnClickListener {
          onReloadClick(this@CourseDetailsActivity, it)
        }
      }
    }

    // A lone module with moduleId "0" is the session entry that launchAsset routes to session
    // screens. That is why the heading switches to session_details.
    if (courseDetailsGson.modulesDetails?.size!! > 0) {
      if (courseDetailsGson.modulesDetails?.size!! == 1 && (courseDetailsGson.modulesDetails?.get(
          0
        )?.moduleId == "0")
      )
        findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["session_details"]
      else findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["learning_assets"]
      findViewById<RecyclerView>(R.id.recyclerViewLearningObject).layoutManager =
        LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

    } else {
      // With no modules, the list is hidden, but an adapter is still set below with the empty
      // list.
      findViewById<RecyclerView>(R.id.recyclerViewLearningObject).visibility = View.GONE
      findViewById<TextView>(R.id.txtLearningObjects).text = labelMap["no_material_available"]
    }


    // The folder picker appears only with two or more folders. With zero or one folder, the else
    // branch lists every module unfiltered. A null allFolders throws at the !!.
    if (courseDetailsGson.allFolders?.size!! > 1) {

      findViewById<TextInputLayout>(R.id.edtSelectFolderInputLayout).hint = labelMap["select"]
      findViewById<ConstraintLayout>(R.id.folderLayout).visibility = View.VISIBLE
      findViewById<TextInputEditText>(R.id.edtSelectFolder).setText(courseDetailsGson.allFolders!![0].folderName)

      // Starts with the first folder's modules, matching the name placed in the field above. A
      // module whose folderId matches no folder never appears.
      var assetList = ArrayList<ModulesDetail>()
      courseDetailsGson.modulesDetails?.filterTo(assetList) {
        courseDetailsGson.allFolders!![0].id == it.folderId
      }

      // A missing course type is passed to the adapter as "0".
      val courseType = courseDetailsGson.courseDetails?.type ?: "0"
      findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
        this,
        labelMap,
        fromUpcoming,
        courseDetailsGson,
        courseType,
        assetList,
        object : LearningObjectAdapter.LearningObjectAdapterListener {
          override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
            showAssetInfo(moduleDetail)
          }

          override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
            // Modules whose moduleId is "0" are session entries. Every other module opens
            // LearningObjectActivity. For a session entry, the route depends on
            // allSessionAllowedState. With "0", openSession runs when sessionDetails carries a
            // sessionId, otherwise openLearningObject. With "1", openClassroomSession runs when
            // sessionDetailsNew.sessionDetails is set. isInstructorField chooses between branches
            // that act the same for a given state.
            if (moduleDetail.moduleId == "0") {
              try {
                // The flag is compared by its string form, so only "0" and "1" pick a session
                // route. Any other value reaches the final else and opens the learning object.
                // Null, or an exception while reading it, counts as "0".
                if (courseDetailsGson.courseDetails?.isAllSessionAllowed != null) {
                  allSessionAllowedState =
                    courseDetailsGson.courseDetails?.isAllSessionAllowed.toString()
                } else {
                  allSessionAllowedState = "0"
                }
              } catch (e: Exception) {
                allSessionAllowedState = "0"
              }

              // Stays false when instructorField is null. Since both branches for each state act
              // alike, this value does not change where a session module goes.
              var isInstructorField = false
              try {
                if (courseDetailsGson.instructorField != null) {
                  isInstructorField = courseDetailsGson.instructorField!!
                }

              } catch (e: Exception) {

              }

              if (allSessionAllowedState != null) {
                if (allSessionAllowedState == "0" && !isInstructorField) {
                  if (courseDetailsGson.sessionDetails != null) {
                    if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                      openSession(position)
                    } else {
                      openLearningObject(
                        assetList,
                        moduleDetail,
                        position,
                        courseDetailsGson
                      )
                    }
                  } else {
                    openLearningObject(
                      assetList,
                      moduleDetail,
                      position,
                      courseDetailsGson
                    )
                  }

                } else if (allSessionAllowedState == "1" && isInstructorField) {

                  try {
                    // If sessionDetailsNew is null, the !! throws. The catch turns that into
                    // openLearningObject with the same list and position.
                    if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {

                      openClassroomSession(
                        moduleDetail.classroomSessionId.toString(),
                        position
                      )

                    }
                  } catch (e: Exception) {
                    openLearningObject(
                      assetList,
                      moduleDetail,
                      position,
                      courseDetailsGson
                    )
                  }
                } else if (allSessionAllowedState == "1" && !isInstructorField) {
                  try {
                    // Same fallback as the instructor branch: a null sessionDetailsNew throws here
                    // and is caught, opening the learning object.
                    if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {

                      openClassroomSession(
                        moduleDetail.classroomSessionId.toString(),
                        position
                      )

                    }
                  } catch (e: Exception) {
                    openLearningObject(
                      assetList,
                      moduleDetail,
                      position,
                      courseDetailsGson
                    )
                  }

                } else if (allSessionAllowedState == "0" && isInstructorField) {

                  if (courseDetailsGson.sessionDetails != null) {
                    if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                      openSession(position)
                    } else {
                      openLearningObject(
                        assetList,
                        moduleDetail,
                        position,
                        courseDetailsGson
                      )
                    }
                  } else {
                    openLearningObject(
                      assetList,
                      moduleDetail,
                      position,
                      courseDetailsGson
                    )
                  }
                } else {
                  openLearningObject(
                    assetList,
                    moduleDetail,
                    position,
                    courseDetailsGson
                  )
                }
              } else {
                openLearningObject(
                  assetList,
                  moduleDetail,
                  position,
                  courseDetailsGson
                )
              }

            } else {
              println("asset list $assetList")
              println("asset list $moduleDetail")
              val intent =
                Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
              intent.putExtra(
                AppConstants.ASSET_LIST,
                assetList as Serializable
              )
              // This putExtra overload compiles only because CourseDetails is Serializable or
              // Parcelable. The whole model travels with the intent under this literal key.
              intent.putExtra(
                "course_detail_model",
                courseDetailsGson
              )
              intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
              intent.putExtra(AppConstants.POSITION, position)
              // The key is read from a string resource, so the receiving screen must look it up
              // through the same resource.
              intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
              startActivity(intent)
            }
          }
        },
        false,
        courseDetailsGson.lpCoursePreRequisite
      )

      findViewById<TextInputEditText>(R.id.edtSelectFolder).setOnClickListener {
        val alertDialog =
          AlertDialog.Builder(this@CourseDetailsActivity, R.style.CustomAlertDialogTheme)

        val view = View.inflate(this@CourseDetailsActivity, R.layout.dialog_picker, null)

        var dialog = alertDialog.create()

        // The builder must hold the view before create(), because create() copies the builder's
        // current settings. The dialog made just above has no content view, so the one created
        // next is the one shown.
        alertDialog.setView(view)

        if (dialog != null) {
          dialog = null
        }

        dialog = alertDialog.create()

        val listView = view.findViewById<ListView>(
          R.id.listView
        )
        val btnCancel = view.findViewById<Button>(
          R.id.btnCancel
        )
        val btnDone = view.findViewById<Button>(
          R.id.btnDone
        )
        val tvHeading = view.findViewById<TextView>(
          R.id.tvHeading
        )

        tvHeading.text = "Select folder"


        // Names are taken in allFolders order so that list positions match folder indexes.
        var folderNamesList = java.util.ArrayList<String>()
        for (index in courseDetailsGson.allFolders!!) {
          folderNamesList.add(index.folderName)
        }

        val arrayAdapter = ArrayAdapter(
          this@CourseDetailsActivity,
          android.R.layout.simple_list_item_1,
          folderNamesList
        )
        listView!!.adapter = arrayAdapter
        // Index i lines up with allFolders because folderNamesList was built from allFolders in
        // the same order. The filter relies on that. Each tap builds a fresh adapter and closes
        // the dialog, so Done and Cancel have nothing left to apply.
        listView.onItemClickListener =
          AdapterView.OnItemClickListener { adapterView, view, i, l ->
            println("selected is ${folderNamesList[i]}")
            findViewById<TextInputEditText>(R.id.edtSelectFolder).setText(folderNamesList[i])

            // The list is cleared and refilled in place rather than replaced. Every listener
            // created so far captured this same instance, so each one sends the selected folder's
            // modules. For example, picking index 2 keeps only modules whose folderId equals
            // allFolders[2].id.
            assetList.clear()
            courseDetailsGson.modulesDetails?.filterTo(assetList) {
              courseDetailsGson.allFolders!![i].id == it.folderId
            }

            findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
              this@CourseDetailsActivity,
              labelMap,
              fromUpcoming,
              courseDetailsGson,
              courseType,
              assetList,
              object : LearningObjectAdapter.LearningObjectAdapterListener {
                override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {

                  if (moduleDetail.moduleId == "0") {

                    try {
                      if (courseDetailsGson.courseDetails?.isAllSessionAllowed != null) {
                        allSessionAllowedState =
                          courseDetailsGson.courseDetails?.isAllSessionAllowed.toString()
                      } else {
                        allSessionAllowedState = "0"
                      }
                    } catch (e: Exception) {
                      allSessionAllowedState = "0"
                    }

                    var isInstructorField = false
                    try {
                      if (courseDetailsGson.instructorField != null) {
                        isInstructorField = courseDetailsGson.instructorField!!
                      }

                    } catch (e: Exception) {

                    }

                    if (allSessionAllowedState != null) {
                      if (allSessionAllowedState == "0" && !isInstructorField) {
                        if (courseDetailsGson.sessionDetails != null) {
                          if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                            openSession(position)
                          } else {
                            openLearningObject(
                              assetList,
                              moduleDetail,
                              position,
                              courseDetailsGson
                            )
                          }
                        } else {
                          openLearningObject(
                            assetList,
                            moduleDetail,
                            position,
                            courseDetailsGson
                          )
                        }

                      } else if (allSessionAllowedState == "1" && isInstructorField) {

                        try {
                          // Unlike the first listener, this one also opens the learning object
                          // when sessionDetailsNew exists but its sessionDetails is null.
                          if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {
                            openClassroomSession(
                              moduleDetail.classroomSessionId.toString(),
                              position
                            )
                          } else {
                            openLearningObject(
                              assetList,
                              moduleDetail,
                              position,
                              courseDetailsGson
                            )
                          }
                        } catch (e: Exception) {
                          openLearningObject(
                            assetList,
                            moduleDetail,
                            position,
                            courseDetailsGson
                          )
                        }
                      } else if (allSessionAllowedState == "1" && !isInstructorField) {

                        try {
                          // Same three outcomes as the branch above: classroom session, learning
                          // object when sessionDetails is null, or learning object through the
                          // catch when sessionDetailsNew is null.
                          if (courseDetailsGson.sessionDetailsNew!!.sessionDetails != null) {
                            openClassroomSession(
                              moduleDetail.classroomSessionId.toString(),
                              position
                            )
                          } else {
                            openLearningObject(
                              assetList,
                              moduleDetail,
                              position,
                              courseDetailsGson
                            )
                          }
                        } catch (e: Exception) {
                          openLearningObject(
                            assetList,
                            moduleDetail,
                            position,
                            courseDetailsGson
                          )
                        }
                      } else if (allSessionAllowedState == "0" && isInstructorField) {

                        if (courseDetailsGson.sessionDetails != null) {
                          if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                            openSession(position)
                          } else {
                            openLearningObject(
                              assetList,
                              moduleDetail,
                              position,
                              courseDetailsGson
                            )
                          }
                        } else {
                          openLearningObject(
                            assetList,
                            moduleDetail,
                            position,
                            courseDetailsGson
                          )
                        }
                      } else {
                        openLearningObject(
                          assetList,
                          moduleDetail,
                          position,
                          courseDetailsGson
                        )
                      }
                    } else {
                      openLearningObject(
                        assetList,
                        moduleDetail,
                        position,
                        courseDetailsGson
                      )
                    }

                  } else {
                    println("asset list $assetList")
                    val intent =
                      Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
                    intent.putExtra(
                      AppConstants.ASSET_LIST,
                      assetList as Serializable
                    )
                    intent.putExtra(
                      "course_detail_model",
                      courseDetailsGson
                    )
                    intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)

                    intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
                    intent.putExtra(AppConstants.POSITION, position)
                    startActivity(intent)
                  }
                }

                override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
                  showAssetInfo(moduleDetail)
                }
              },
              false,
              courseDetailsGson.lpCoursePreRequisite
            )

            dialog?.dismiss()
          }
        // Cancel and Done only dismiss. A folder takes effect as soon as its row is tapped.
        dialog.show()

        btnCancel?.setOnClickListener {

          dialog.dismiss()
        }

        btnDone?.setOnClickListener {

          dialog.dismiss()
        }


      }

    } else {
      // With at most one folder, the adapter gets modulesDetails itself, while launches send
      // assetList, a separate list holding the same items. Session routing here looks only at
      // sessionDetails and ignores isAllSessionAllowed and instructorField.
      val courseType = courseDetailsGson.courseDetails?.type ?: "0"
      val assetList = ArrayList<ModulesDetail>()
      assetList.addAll(courseDetailsGson.modulesDetails!!)
      findViewById<RecyclerView>(R.id.recyclerViewLearningObject).adapter = LearningObjectAdapter(
        this,
        labelMap,
        fromUpcoming,
        courseDetailsGson,
        courseType,
        courseDetailsGson.modulesDetails!!,
        object : LearningObjectAdapter.LearningObjectAdapterListener {
          override fun showAssestsInfoPopUp(moduleDetail: ModulesDetail) {
            showAssetInfo(moduleDetail)
          }

          override fun launchAsset(moduleDetail: ModulesDetail, position: Int) {
            if (moduleDetail.moduleId == "0") {
              // Opens the session only when both sessionDetails and its sessionId are present.
              // Otherwise the module is treated as a learning object.
              if (courseDetailsGson.sessionDetails != null) {
                if (courseDetailsGson.sessionDetails!!.sessionId != null) {
                  openSession(position)
                } else {
                  openLearningObject(
                    assetList,
                    moduleDetail,
                    position,
                    courseDetailsGson
                  )
                }
              } else {
                openLearningObject(
                  assetList,
                  moduleDetail,
                  position,
                  courseDetailsGson
                )
              }

            } else {
              val intent =
                Intent(this@CourseDetailsActivity, LearningObjectActivity::class.java)
              intent.putExtra(
                AppConstants.ASSET_LIST,
                assetList as Serializable
              )
              intent.putExtra(
                "course_detail_model",
                courseDetailsGson
              )
              intent.putExtra(getString(R.string.from_upcoming), fromUpcoming)
              intent.putExtra(AppConstants.MODULE_DETAIL, moduleDetail as Serializable)
              intent.putExtra(AppConstants.POSITION, position)
              startActivity(intent)
            }
          }
        },
        false,
        courseDetailsGson.lpCoursePreRequisite
      )
    }

  }

 }
