/*
 * Shows a rating prompt as an AlertDialog inside a DialogFragment, with a rate button and a cancel
 * button. A DialogLogger lifecycle observer is attached when the fragment is created.
 */
package com.wellazo.webwrapper.rate

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.dialogs.DialogLogger
import listeners.CancelClickListener
import listeners.RateClickListener

class RateAppDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adding the observer in onCreate lets it follow the fragment's lifecycle from creation
        // on.
        lifecycle.addObserver(DialogLogger(RateAppDialog::class.java))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The positive button's listener gets this fragment and 0, while the cancel listener gets
        // no arguments.
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.rate_app))
            .setMessage(getText(R.string.rate_app_message))
            .setPositiveButton(getText(R.string.rate), RateClickListener(this, 0))
            .setNegativeButton(R.string.cancel, CancelClickListener())
            .setCancelable(false)
        return builder.create()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
