/*
 * Shows a bottom sheet with camera and gallery buttons, each wired to a listener built from this
 * fragment and an integer code. If it is dismissed while selectionMade is still false, it posts a
 * NavigationDepthEvent to the event bus. That event carries navigationalDepth read from the
 * navigation arguments. Once selectionMade is true, a dismissal posts nothing.
 */
package com.wellazo.webwrapper.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bus.EventBusProvider
import clicks.SafeClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wellazo.webwrapper.R
import databinding.TakeImageBinding
import events.NavigationDepthEvent
import listeners.DebouncedClickListener
import navigation.TakeImageChooserArgs

class TakeImageChooser : BottomSheetDialogFragment() {

    private var binding: TakeImageBinding? = null
    /**
     * Public and starts as false; to suppress the event in onDismiss, it must be set to true
     * before the dialog is dismissed.
     */
    var selectionMade = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        lifecycle.a(DialogLogger(TakeImageChooser::class.java))
        return inflater.inflate(R.layout.dialog_take_image, container, false)
                .also { binding = TakeImageBinding.bind(it) }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        if (!selectionMade)
            // requireArguments throws if the fragment has no arguments, so this path needs a
            // bundle from which TakeImageChooserArgs can read navigationalDepth.
            EventBusProvider.getInstance().post(
                NavigationDepthEvent(
                    TakeImageChooserArgs.fromBundle(requireArguments()).navigationalDepth
                )
            )
        // The event is posted before the superclass handles the dismissal.
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            this?.btnOpenCamera?.setOnClickListener(SafeClickListener(this@TakeImageChooser, 8))
            this?.btnOpenGallery?.setOnClickListener(DebouncedClickListener(this@TakeImageChooser, 10))
        }
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
