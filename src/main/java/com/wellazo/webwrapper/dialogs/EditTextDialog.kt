package com.wellazo.webwrapper.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.wellazo.webwrapper.R
import navigation.CancelClickListener
import navigation.EditTextDialogArgs
import navigation.SaveClickListener

class EditTextDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = View.inflate(requireContext(), R.layout.dialog_edit_text, null)
        // Stays null when the dialog has no arguments, so the save listener then receives null.
        var pendingAction: Function1<*, *>? = null
        val dialogTitle = arguments?.let { bundle ->
            val safeArgs = bundle.let { EditTextDialogArgs.fromBundle(it) }
            pendingAction = safeArgs.pendingAction as Function1<*, *>?
            safeArgs.title.also { title ->
                contentView.findViewById<EditText>(R.id.etText)
                        .also { etText ->
                            etText.setText(safeArgs.text)
                            // Puts the cursor after the pre-filled text, e.g. "abc" gives
                            // selection 3.
                            etText.setSelection(etText.text.length)
                        }
            }
        } ?: ""
        return AlertDialog.Builder(requireContext()).setTitle(dialogTitle)
                .setView(contentView)
                .setPositiveButton(
                        R.string.save, SaveClickListener(this, contentView, pendingAction)
                )
                .setNegativeButton(R.string.cancel, CancelClickListener(this))
                .create()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
