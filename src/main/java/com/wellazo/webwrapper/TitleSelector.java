package com.wellazo.webwrapper;

import android.support.v4.media.MediaMetadataCompat;

import wd.l_2;

import xd.m_2;

public final class TitleSelector extends m_2 implements l_2 {
    @Override
    public final Object invoke(Object metadata) {
        // Returns the METADATA_KEY_TITLE entry. Null metadata throws NullPointerException.
        return ((MediaMetadataCompat) metadata).c(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    public static final TitleSelector INSTANCE = new TitleSelector();

    public TitleSelector() {
        super(1);
    }
}
