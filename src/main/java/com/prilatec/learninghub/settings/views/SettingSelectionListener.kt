/*
 * Receives the item a SettingDialog reports and writes it into the SettingsActivity held in
 * settingsActivity. Both lateinit fields must be set before the dialog reports a choice, or the
 * first access throws. settingType picks the cast. The id goes into the activity's selected field,
 * which saveSettings later sends, and the readable name goes into the matching text box. An
 * unknown settingType changes nothing.
 */
package com.prilatec.learninghub.settings.views

import com.prilatec.learninghub.R
import com.prilatec.learninghub.dialogs.SettingDialog
import com.prilatec.learninghub.models.getsettings.LandingPage
import com.prilatec.learninghub.models.getsettings.Language
import com.prilatec.learninghub.models.getsettings.Timezone
import com.google.android.material.textfield.TextInputEditText

class SettingSelectionListener : SettingDialog.SettingDialogListener {

    lateinit var settingsActivity: SettingsActivity
    lateinit var settingType: String

    override fun onSettingSelected(item: Any) {
        // Update your UI based on the settingType and selected item
        when (settingType) {
            "timezone" -> {
                val timezone = item as Timezone
                // The !! throws if the chosen timezone has no name, before either the field or the
                // text box changes.
                settingsActivity.selectedTimeZoneId = timezone.timezone!!
                settingsActivity.findViewById<TextInputEditText>(R.id.selectedTimeZoneTextView).setText(timezone.timezone)
            }
            "language" -> {
                val language = item as Language
                settingsActivity.selectedLanguageId = language.id.toString()
                settingsActivity.findViewById<TextInputEditText>(R.id.selectedLanguageTextView).setText(language.languageName)
            }
            "landingPage" -> {
                val landingPage = item as LandingPage
                settingsActivity.selectedLandingPage = landingPage.id!!
                settingsActivity.findViewById<TextInputEditText>(R.id.selectedLandingPageTextView).setText(landingPage.name)
            }
        }
    }
}
