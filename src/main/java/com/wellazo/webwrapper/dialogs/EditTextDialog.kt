/*
 * Builds an alert dialog with one text field. The title, the field's text and a pending action
 * come from the fragment arguments under "title", "editableText" and "action". Save gets a
 * listener built from the content view, this fragment and the action holder, and Cancel gets one
 * built from this fragment and the code 0.
 */
package com.wellazo.webwrapper.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.settings.DismissOrPermissionClickListener
import app.settings.TextInputClickListener
import com.wellazo.webwrapper.R
import kotlin.jvm.internal.Ref

class EditTextDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contentView = View.inflate(requireContext(), R.layout.dialog_edit_text, null)
        // A mutable holder, so the action read inside the arguments block can be passed to the
        // Save listener; it stays null when there are no arguments.
        val pendingAction = Ref.ObjectRef<Function1<*, *>?>()
        // Both a missing bundle and a missing "title" key give an empty title.
        val dialogTitle = arguments?.let { bundle ->
            pendingAction.element = bundle.getSerializable("action") as Function1<*, *>?
            bundle.getString("title").also { title ->
                contentView.findViewById<EditText>(R.id.etText)
                        .also { etText ->
                            etText.setText(bundle.getString("editableText"))
                            // Puts the cursor after the prefilled text, for example at index 5 for
                            // "hello".
                            etText.setSelection(etText.text.length)
                        }
            }
        } ?: ""
        return AlertDialog.Builder(requireContext()).setTitle(dialogTitle)
                .setView(contentView)
                .setPositiveButton(
                        R.string.save, TextInputClickListener(contentView, this, pendingAction)
                )
                .setNegativeButton(R.string.cancel, DismissOrPermissionClickListener(this, 0))
                .create()
    }
}
