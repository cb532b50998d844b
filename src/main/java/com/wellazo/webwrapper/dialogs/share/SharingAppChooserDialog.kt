/*
 * Shows a bottom sheet listing apps that can receive a plain-text share of a title and link,
 * followed by print and, on Android 10 and later, copy entries. onViewCreated reads the navigation
 * arguments, queries the package manager with ShareIntentFactory's intent, keeps exported matches,
 * sorts them and passes them to SharingAppListAdapter. In landscape, expandBottomSheet runs after
 * the first layout pass or 300 ms after a rotation.
 */
package com.wellazo.webwrapper.dialogs.share

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.activity.k_2
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import binding.DialogSharingAppChooserBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.dialogs.DialogLogger
import navigation.NavControllerProvider
import sharing.SharingAppChooserDialogArgs
import sharing.SharingAppListAdapter
import java.util.Collections

class SharingAppChooserDialog : BottomSheetDialogFragment() {

    companion object{
        const val INDEX_ZERO = 0
    }

    /**
     * Set only between onCreateView and onDestroyView; onViewCreated skips the adapter setup while
     * it is null.
     */
    private var binding: DialogSharingAppChooserBinding? = null

    /**
     * Finds the sheet container in the dialog window and switches its behavior to expanded; throws
     * if the dialog or container is missing, so call it only while the dialog is showing.
     */
    fun expandBottomSheet() {

        val dialog = dialog

        val bottomSheetInternal = dialog!!.findViewById<ViewGroup>(R.id.design_bottom_sheet)

        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal!!)

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val v = view

            // Expansion runs 300 ms later on the view's thread; if the view no longer exists,
            // nothing is scheduled.
            v?.postDelayed({ expandBottomSheet() }, 300 /*delay*/)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        lifecycle.addObserver(
            DialogLogger(SharingAppChooserDialog::class.java)
        )
        val view =
            inflater.inflate(R.layout.dialog_sharing_app_chooser, container, false)

        // The binding is built by hand, so a missing rvApps fails fast with the resource name
        // instead of returning a half-built view.
        val rvApps = k_2.r(view, R.id.rvApps) as RecyclerView?
        if (rvApps == null) {
            val resourceName = view.resources.getResourceName(R.id.rvApps)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        // The layout root must be a LinearLayout, otherwise this cast throws.
        val layout = view as LinearLayout
        binding = DialogSharingAppChooserBinding(layout, rvApps)

        return layout
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.viewTreeObserver.addOnGlobalLayoutListener(
                ViewLayoutListener(view, this@SharingAppChooserDialog)
            )
        }

        // Without arguments, args and therefore title, link and subject stay null.
        val args = arguments?.let { SharingAppChooserDialogArgs.fromBundle(requireArguments()) }

        val title = args?.title
        val link = args?.link
        val subject = args?.subject

        val pm = requireContext().packageManager

        val sendIntent = ShareIntentFactory.createShareIntent(title, link)

        // MATCH_DEFAULT_ONLY limits the results to activities that accept the default category, as
        // an implicit send would.
        val resInfo: MutableList<ResolveInfo> =
            pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)

        // Keep only activities that other apps are allowed to start
        val resInfoList = ArrayList<ResolveInfo>()
        resInfo.forEach { resolveInfo ->
            if (resolveInfo.activityInfo.exported){
                resInfoList.add(resolveInfo)
            }
        }

        val newList = resInfoList.toMutableList()

        // Sort by display name
        Collections.sort(newList, ResolveInfo.DisplayNameComparator(pm))

        // The print and copy entries carry only a label resource and are added after sorting, so
        // they always sit at the end of the list.
        val printInfo = ResolveInfo()
        printInfo.labelRes = R.string.print

        newList.add(printInfo)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            val copyInfo = ResolveInfo()
            copyInfo.labelRes = R.string.copy_to_clipboard
            newList.add(copyInfo)
        }

        binding?.let { dialogBinding ->
            dialogBinding.rvApps.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = SharingAppListAdapter(
                    pm,
                    newList,
                    title,
                    link,
                    subject,
                    {
                        // The nav controller is looked up only when the adapter invokes this
                        // lambda, not during setup.
                        NavControllerProvider.findNavController(this@SharingAppChooserDialog)
                    }
                )
            }
        }
    }


    object ShareIntentFactory{
        fun createShareIntent(title: String?, link: String?):Intent{
            return Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TITLE, title)
                // The text joins title and link with one space; for example, title Hi and link x
                // give Hi x.
                putExtra(Intent.EXTRA_TEXT, "$title $link")
            }
        }
    }
}
