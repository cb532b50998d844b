/*
 * Maps a playback state to a view visibility constant for use as a live data transformation.
 */
package com.wellazo.webwrapper;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StateVisibility extends Lambda implements Function1 {
    @Override
    public final Object invoke(Object state) {
        // Gone when there is no playback, or it has stopped or failed; visible otherwise.
        switch (((PlaybackStateCompat) state).getState()) {
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_ERROR:
                return View.GONE;
            default:
        }
        // Playing, paused, buffering and every other state fall through to here.
        return View.VISIBLE;
    }

    /**
     * Stateless, so one shared instance serves every mapping.
     */
    public static final StateVisibility INSTANCE = new StateVisibility();

    public StateVisibility() {
        super(1);
    }
}
