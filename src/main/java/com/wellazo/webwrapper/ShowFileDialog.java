package com.wellazo.webwrapper;

import app.settings.FileLoadingDialog;

import kd.n_2;

import wd.r_2;

import xd.m_2;

/**
 * Each call shows a new FileLoadingDialog with the four download values. The dialog is tagged with
 * its class's simple name.
 */
public final class ShowFileDialog extends m_2 implements r_2 {

    public final MainActivity activity;

    public ShowFileDialog(MainActivity activity) {
        super(4);
        this.activity = activity;
    }

    @Override
    public final Object o(Object rawUrl, Object rawFileName, Object rawUserAgent, Object rawMimeType) {
        String url = (String) rawUrl;
        String fileName = (String) rawFileName;
        String userAgent = (String) rawUserAgent;
        String mimeType = (String) rawMimeType;
        FileLoadingDialog.Factory.newInstance(url, fileName, userAgent, mimeType).show(activity.getSupportFragmentManager(), FileLoadingDialog.class.getSimpleName());
        return n_2.a;
    }
}
