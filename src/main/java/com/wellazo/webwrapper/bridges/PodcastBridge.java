/*
 * Turns a play request from the page into single-track media metadata. It posts that metadata to
 * NavigationManager's live data and also stores it as the static currentMetadata, so observers and
 * direct readers see the same value. Release has nothing to undo.
 */
package com.wellazo.webwrapper.bridges;

import android.support.v4.media.MediaMetadataCompat;
import android.webkit.JavascriptInterface;

import app.bridgesupport.BridgeHost;
import app.webmain.NavigationManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import notification.NotificationState;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * Bridge "SaPodcast". It turns a play request from the page into media metadata and publishes it
 * through NavigationManager.
 */
public final class PodcastBridge extends Bridge {
    public final NavigationManager mediaState = NavigationManager.INSTANCE;

    public PodcastBridge(BridgeHost cvp) {
        super(cvp);
        Intrinsics.checkNotNullParameter(cvp, "cvp");
    }

    @JavascriptInterface
    public final void play(String data) throws JSONException {
        // A null argument throws here and malformed JSON throws JSONException, in both cases
        // before anything is published.
        Intrinsics.checkNotNullParameter(data, "data");
        JSONObject json = new JSONObject(data);
        String url = json.optString("url");
        String title = json.optString("title", "");
        String thumbnail = json.optString("thumbnail");
        // A missing or blank url ends the call without publishing; title falls back to the
        // supplied default.
        boolean missingUrl = true;
        if (url != null && !StringsKt.isBlank(url)) {
            missingUrl = false;
        }
        if (missingUrl) {
            return;
        }
        Intrinsics.checkNotNullExpressionValue(url, "url");
        Intrinsics.checkNotNullExpressionValue(title, "title");
        // url fills both the media id and the media URI, title fills both title and display title,
        // and thumbnail fills both the art and the icon URIs.
        MediaMetadataCompat build = new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, url).putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, url).putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, thumbnail).putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 0L).putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1L).putLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 2).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title).putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, "").putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, thumbnail).putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, 0L).build();
        // postValue hands the value to the main thread later, so it can be called from this bridge
        // thread; currentMetadata is set immediately, and may be read before observers run.
        NavigationManager.navigationLiveData.postValue(new NotificationState(build));
        NavigationManager.currentMetadata = build;
    }

    @Override
    public final void release() {
    }

    @Override
    public final String getBridgeName() {
        return "SaPodcast";
    }
}
