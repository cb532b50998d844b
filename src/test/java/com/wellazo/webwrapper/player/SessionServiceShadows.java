/*
 * Robolectric shadows that join MediaSession and MediaController inside one sandbox. The session
 * shadow keeps its callback and queue in static fields and hands new metadata to every registered
 * controller and its callbacks. Each controller adds itself to controllers when built and reads
 * the stored queue, and transport controls call the stored callback directly. setCallback must run
 * before any transport call, since callback starts null, and the static state outlasts a test
 * unless cleared.
 */
package com.wellazo.webwrapper.player;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

/**
 * Stand-in for the system's media session service, which Robolectric leaves out: controllers'
 * transport calls reach the session's callback, and the session's queue and metadata reach the
 * controllers.
 */
public final class SessionServiceShadows {
    static MediaSession.Callback callback;
    static List<MediaSession.QueueItem> queue;
    static final List<Controller> controllers = new ArrayList<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            // The handler is not kept, so callbacks run on whichever thread makes the transport
            // call; a later session replaces this one.
            callback = sessionCallback;
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> sessionQueue) {
            queue = sessionQueue;
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Iterates over copies so a callback that adds controllers or callbacks does not
            // disturb the loops.
            for (Controller controller : new ArrayList<>(controllers)) {
                // Storing it on the controller shadow lets later metadata reads see it.
                controller.setMetadata(metadata);
                for (MediaController.Callback controllerCallback : new ArrayList<>(controller.getCallbacks())) {
                    controllerCallback.onMetadataChanged(metadata);
                }
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            controllers.add(this);
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            // Null until a session has set a queue.
            return queue;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation
        protected void playFromUri(Uri uri, Bundle extras) {
            callback.onPlayFromUri(uri, extras);
        }

        @Implementation
        protected void play() {
            callback.onPlay();
        }

        @Implementation
        protected void stop() {
            callback.onStop();
        }
    }
}
