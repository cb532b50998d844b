/*
 * Extracts the title string from media metadata, giving null when the metadata carries no title.
 */
package com.wellazo.webwrapper;

import android.support.v4.media.MediaMetadataCompat;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class TitleSelector extends Lambda implements Function1 {
    @Override
    public final Object invoke(Object metadata) {
        return ((MediaMetadataCompat) metadata).getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    /**
     * Stateless, so one shared instance serves every mapping.
     */
    public static final TitleSelector INSTANCE = new TitleSelector();

    public TitleSelector() {
        super(1);
    }
}
