/*
 * Hands the player held by the media playback service's local binder to the main activity's player
 * view once the service connects.
 */
package com.wellazo.webwrapper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.wellazo.webwrapper.player.MediaPlaybackService;

public final class PlayerServiceConnection implements ServiceConnection {

    public final MainActivity activity;

    public PlayerServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Binders of any other type are ignored, as is a connection made before the activity's
        // player view is bound.
        if (iBinder instanceof MediaPlaybackService.LocalBinder) {
            if (activity.playerBinding != null && activity.playerBinding.playerView != null) {
                activity.playerBinding.playerView.setPlayer(((MediaPlaybackService.LocalBinder) iBinder).player);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {

    }
}
