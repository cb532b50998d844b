/*
 * Shows a bottom sheet for loading a file. At construction it registers an activity-result
 * launcher using FileResultContract and wraps it in a DownloadListener. It wires a load button and
 * a cancel button to listeners built from this fragment and an integer code. The wrapper's target
 * is this fragment only between onStart and onStop, and null at all other times.
 */
package com.wellazo.webwrapper.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import callbacks.ActivityResultHandler
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wellazo.webwrapper.R
import contracts.FileResultContract
import databinding.FileLoadingBinding
import listeners.ActionClickListener
import listeners.DebouncedClickListener
import results.DownloadListener

class FileLoaderDialog : BottomSheetDialogFragment() {
    private var binding: FileLoadingBinding? = null
    /**
     * Registered in the property initializer, at construction time, because
     * registerForActivityResult must be called before the fragment is created.
     */
    val resultLauncher = DownloadListener(
            registerForActivityResult(FileResultContract(), ActivityResultHandler(this, 11))
    )

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        lifecycle.a(DialogLogger(FileLoaderDialog::class.java))
        // The binding is stored before its root is returned, so onViewCreated can read it.
        return FileLoadingBinding.bind(inflater.inflate(R.layout.dialog_file_loading, container, false))
                .also { binding = it }
                .root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        resultLauncher.target = this
    }

    override fun onStop() {
        // Cleared before super.onStop, so the wrapper holds this fragment only while it is
        // started; each onStart sets it again.
        resultLauncher.target = null
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside with, this refers to the nullable binding, hence the this?. calls and the
        // this@FileLoaderDialog label for the fragment.
        with(binding) {
            this?.btnLoadFile?.setOnClickListener(DebouncedClickListener(this@FileLoaderDialog, 9))
            this?.btnCancel?.setOnClickListener(ActionClickListener(this@FileLoaderDialog, 5))
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
