/*
 * Builds an alert dialog for editing server credentials, with the user name and password fields
 * prefilled from DefaultUrlProvider. The inflated view is the dialog's content. It is also passed,
 * together with this fragment, to the Save listener, while the Cancel listener receives only the
 * fragment.
 */
package com.wellazo.webwrapper.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.wellazo.webwrapper.R
import navigation.ServerAuthNegativeListener
import navigation.ServerAuthPositiveListener
import settings.DefaultUrlProvider

class ServerAuthCredentialsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inside with, this is the inflated view, so the fragment has to be named as
        // this@ServerAuthCredentialsDialog.
        with(View.inflate(requireContext(), R.layout.dialog_server_auth_credentials, null)) {
            findViewById<EditText>(R.id.etUserName)
                    .apply {
                        DefaultUrlProvider.defaultUserName.ifEmpty { "" }.also {
                            setText(it)
                        }
                        // Moves the cursor to the end of the user name, for example index 4 for a
                        // four-character name; the password field is given no selection.
                        setSelection(text.length)
                    }
            findViewById<EditText>(R.id.etPassword)
                    .apply {
                        DefaultUrlProvider.defaultPassword.ifEmpty { "" }.also {
                            setText(it)
                        }
                    }

            // This return leaves onCreateDialog from inside the with block, so the built dialog
            // becomes the method's result.
            return AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.change_credentials)
            }.setView(this)
                    .setPositiveButton(R.string.save, ServerAuthPositiveListener(this, this@ServerAuthCredentialsDialog))
                    .setNegativeButton(R.string.cancel, ServerAuthNegativeListener(this@ServerAuthCredentialsDialog))
                    .create()
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
