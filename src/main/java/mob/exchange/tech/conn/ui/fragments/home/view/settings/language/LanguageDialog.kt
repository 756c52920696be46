/*
 * Builds a single-choice alert from translationLanguages. Each row is a language's full name in
 * the current context, the checked row is the index of LanguageHelper's current language, and a
 * tap dismisses the dialog, then passes that row's shortName to updateLocale.
 */
package mob.exchange.tech.conn.ui.fragments.home.view.settings.language

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import mob.exchange.tech.conn.R
import mob.exchange.tech.conn.domain.common.translationLanguages
import mob.exchange.tech.conn.utils.language.LanguageHelper

/**
 * Picks the app's language among [translationLanguages]; the choice is stored and applied.
 */
class LanguageDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val names = translationLanguages.map { it.getFull(requireContext()) }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.settings_language)
            .setSingleChoiceItems(names, translationLanguages.indexOf(LanguageHelper.getLanguage())) { _, which ->
                dismiss()
                // names was built from translationLanguages in the same order, so the tapped index
                // maps straight back to its language.
                LanguageHelper.updateLocale(translationLanguages[which].shortName)
            }
            .create()
    }
}
