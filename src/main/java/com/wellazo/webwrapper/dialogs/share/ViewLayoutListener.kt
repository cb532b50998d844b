/*
 * Expands the sharing dialog's bottom sheet on the first global layout, then unregisters itself so
 * it runs once.
 */
package com.wellazo.webwrapper.dialogs.share

import android.view.View
import android.view.ViewTreeObserver

class ViewLayoutListener(private val view: View, private val dialog: SharingAppChooserDialog) : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dialog.expandBottomSheet()
    }
}
