/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each Settings object
 * opens the file through the application context, so ApplicationState.onCreate must have run
 * first. Writes use apply, so they show in memory at once and reach disk later. A/B test
 * membership is one boolean per ad type, keyed by a fixed prefix plus the enum name.
 */
package sa.calnovan;

import android.content.Context;
import android.content.SharedPreferences;

import sa.ApplicationState;
import sa.ui.widget.SAAdView;

/**
 * The sa.* app's own preferences.
 */
public class Settings {
    private static final String NAME = "sa_settings";
    private static final String AD_FREE = "ad_free";
    private static final String LAST_OPEN_TIME = "last_open_time";
    private static final String VERSION = "version";
    private static final String SELECTED_PORTFOLIO = "selected_portfolio_id";
    private static final String AB_TEST = "ab_test_";

    private final SharedPreferences mPrefs;

    public Settings() {
        mPrefs = ApplicationState.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getAdFree() {
        return mPrefs.getBoolean(AD_FREE, false);
    }

    public void setAdFree(boolean adFree) {
        mPrefs.edit().putBoolean(AD_FREE, adFree).apply();
    }

    public String getLastOpenTime() {
        return mPrefs.getString(LAST_OPEN_TIME, null);
    }

    public void setLastOpenTime(String time) {
        mPrefs.edit().putString(LAST_OPEN_TIME, time).apply();
    }

    public String getVersion() {
        return mPrefs.getString(VERSION, null);
    }

    public void setVersion(String version) {
        mPrefs.edit().putString(VERSION, version).apply();
    }

    public long getSelectedPortfolioId() {
        // 0 comes back when no portfolio has been chosen.
        return mPrefs.getLong(SELECTED_PORTFOLIO, 0);
    }

    public void setSelectedPortfolioId(long id) {
        mPrefs.edit().putLong(SELECTED_PORTFOLIO, id).apply();
    }

    public boolean isIncludeInABTest(SAAdView.AdType adType) {
        // False until setABTest has run for that type; nothing here sets it back except clearAll.
        return mPrefs.getBoolean(AB_TEST + adType.name(), false);
    }

    public void setABTest(SAAdView.AdType adType) {
        mPrefs.edit().putBoolean(AB_TEST + adType.name(), true).apply();
    }

    /** The user's settings; the installed version (the About box's, the start's) stays. */
    public void clearAll() {
        // getVersion is read before the editor applies anything, and an editor's clear always runs
        // before its puts, so the version survives; a null version leaves no VERSION key at all.
        mPrefs.edit().clear().putString(VERSION, getVersion()).apply();
    }
}
