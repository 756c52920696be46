/*
 * Builds an AlertDialog from the title and text arguments set by newInstance, with one Ok button
 * that only dismisses.
 */
package mob.exchange.tech.conn.ui.fragments.margin.transfer

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import mob.exchange.tech.conn.R

/**
 * A short explanation under a title, closed with Ok.
 */
class TooltipDialog : DialogFragment() {

    /**
     * requireArguments throws if the dialog was created without newInstance.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(requireArguments().getString(TITLE))
        .setMessage(requireArguments().getString(TEXT))
        .setPositiveButton(R.string.tooltip_ok, null)
        .create()

    companion object {
        private const val TITLE = "title"
        private const val TEXT = "text"

        // The values live in the arguments bundle, so they are restored when the dialog is
        // recreated.
        fun newInstance(title: String, text: String) = TooltipDialog().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(TEXT, text)
            }
        }
    }
}
