/*
 * Shows a bottom sheet with the URL settings layout and keeps a view binding only while its view
 * exists. It attaches click listeners to five buttons, each built from this fragment and an
 * integer code. Three of those buttons are hidden in every build, and the host button is also
 * hidden when the build type is "production". That leaves btnShowLog as the only one of the five
 * that is never hidden here.
 */
package com.wellazo.webwrapper.dialogs

import adapters.ClickListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import clicks.SafeClickListener
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wellazo.webwrapper.BuildConfig
import com.wellazo.webwrapper.R
import databinding.UrlSettingsBinding
import listeners.ActionClickListener
import listeners.DebouncedClickListener
import views.ViewClickListener

class CustomUrlDialog : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null whenever there is no view,
     * which is why every access uses ?.
     */
    private var binding: UrlSettingsBinding? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        lifecycle.a(DialogLogger(CustomUrlDialog::class.java))
        // The binding is made before the root is returned, so it is ready when onViewCreated runs.
        return inflater.inflate(R.layout.dialog_url_settings, container, false)
                .apply { binding = UrlSettingsBinding.bind(this) }
    }

    override fun onDestroyView() {
        // Cleared before the superclass call so the fragment keeps no reference to the destroyed
        // view hierarchy.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hidden unconditionally, although their listeners are still attached below.
        binding?.btnChangePrUrl?.visibility = View.GONE
        binding?.btnLoadUrl?.visibility = View.GONE
        binding?.btnChangeCredentials?.visibility = View.GONE

        // Host changes are not offered in production builds
        if (BuildConfig.BUILD_TYPE == "production") {
            binding?.btnChangeHost?.visibility = View.GONE
        }

        binding?.btnChangePrUrl?.setOnClickListener(ViewClickListener(this, 6))
        binding?.btnChangeHost?.setOnClickListener(ClickListenerAdapter(this, 5))
        binding?.btnLoadUrl?.setOnClickListener(SafeClickListener(this, 7))
        binding?.btnChangeCredentials?.setOnClickListener(DebouncedClickListener(this, 8))
        binding?.btnShowLog?.setOnClickListener(ActionClickListener(this, 4))
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
