/*
 * Shows log lines in a RecyclerView inside a bottom sheet. Once the view exists, it starts a
 * thread that runs LogFileReader on a fixed file under the app's first external files directory,
 * passing it the LogViewModel. The adapter receives the model's logLines through an observer tied
 * to the view lifecycle. A global-layout listener attaches a bottom-sheet callback after the first
 * layout pass, and the send button's listener also receives the log file.
 */
package com.wellazo.webwrapper.dialogs.log

import adapters.ClickListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import bindings.LogViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.dialogs.DialogLogger
import java.io.File
import logs.LogAdapter
import logs.ObserverSessionState
import logs.SendLogClickListener
import tasks.LogFileReader

class LogViewDialog : BottomSheetDialogFragment() {

    private var binding: LogViewBinding? = null
    /**
     * Scoped to this fragment through viewModels(), so the model and its logLines survive
     * configuration changes for as long as the fragment lives.
     */
    private val viewModel: LogViewModel by viewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        lifecycle.a(DialogLogger(LogViewDialog::class.java))
        binding = LogViewBinding.inflate(inflater, container, false)
        // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
        return binding?.root as RelativeLayout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Declared locally so it can capture view; the sheet is looked up after a layout pass
        // rather than directly in onViewCreated.
        class LayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removes itself first, so the callback is attached once and not on every later
                // layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // dialog!! throws if the fragment has no dialog when the layout pass happens.
                val behavior = BottomSheetBehavior.from(
                        dialog!!.findViewById<ViewGroup>(R.id.design_bottom_sheet)
                )

                // Expand the sheet fully as soon as the user starts dragging it
                val callBack = object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun b(bottomSheet: View) {
                    }

                    override fun c(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_DRAGGING)
                            behavior.D(BottomSheetBehavior.STATE_EXPANDED)
                    }

                }
                behavior.s(callBack)
            }
        }

        view.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener())

        val adapter = LogAdapter()
        val layoutManager = LinearLayoutManager(context)
        binding?.rvLogs?.apply {
            // Tells RecyclerView that adapter changes never change its own size, which lets it
            // skip some layout requests.
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            setAdapter(adapter)
        }
        val context = requireContext()
        val dirs = ContextCompat.getExternalFilesDirs(context, null)
        // Index 0 is the app's primary external files location.
        val storageDir = dirs[0]
        // A fixed relative path, so only this one file, ending in _0, is read and later handed to
        // the send listener.
        val logFile = File(storageDir, "wellazo/logs/sa_log_0.txt")
        val logViewModel = viewModel
        // The reading runs off the main thread; the thread is started without keeping a reference,
        // and the reader gets the code 11, the file and the view model.
        Thread(LogFileReader(11, logFile, logViewModel)).apply { start() }
        // Tied to the view's lifecycle, so updates reach the adapter only while the view
        // is at least started.
        logViewModel.logLines.observe(viewLifecycleOwner, ObserverSessionState(adapter, 0))
        binding?.btnSendLog?.setOnClickListener(SendLogClickListener(logFile, this))
        binding?.btnClose?.setOnClickListener(ClickListenerAdapter(this, 6))
    }

    class LogViewModel : ViewModel() {
        /**
         * Held by the ViewModel so it outlives the view, and it has no value until something sets
         * it.
         */
        val logLines: MutableLiveData<List<String>> = MutableLiveData()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
