/*
 * Function that shows a file-loading dialog for a download: it passes the URL, file name, MIME
 * type and user agent it receives to FileLoadingDialog.Factory.newInstance and shows the dialog in
 * the activity's fragment manager, tagged with the dialog class's simple name.
 */
package com.wellazo.webwrapper;

import app.settings.FileLoadingDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Lambda;

public final class ShowFileDialog extends Lambda implements Function4 {

    public final MainActivity activity;

    public ShowFileDialog(MainActivity activity) {
        super(4);
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object rawUrl, Object rawFileName, Object rawMimeType, Object rawUserAgent) {
        String url = (String) rawUrl;
        String fileName = (String) rawFileName;
        String mimeType = (String) rawMimeType;
        String userAgent = (String) rawUserAgent;
        FileLoadingDialog.Factory.newInstance(url, fileName, mimeType, userAgent).show(activity.getSupportFragmentManager(), FileLoadingDialog.class.getSimpleName());
        return Unit.INSTANCE;
    }
}
