package com.wellazo.webwrapper.bridges;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelProvider;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.views.WebPage;

import app.bridgesupport.BridgeHost;
import app.navigation.NavigationViewModel;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A page on screen, hosting bridges as app.webmain.MainFragment does; its id is the visible item's. */
final class BridgePage implements BridgeHost, LifecycleOwner {
    final AppCompatActivity activity;
    final Fragment fragment = new Fragment();
    final WebPage page;
    final WebView webView;
    final String id;
    private final LifecycleRegistry viewLifecycle = new LifecycleRegistry(this);

    BridgePage() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        page = new WebPage(activity);
        webView = page.webView;
        id = new ViewModelProvider(activity, new NavigationViewModel.Factory()).get(NavigationViewModel.class).getVisibleItemId();
        viewLifecycle.setCurrentState(Lifecycle.State.CREATED);
    }

    /** The bridge observing the page's view lifecycle as MainFragment adds it, ready as after the page booted. */
    <T extends Bridge> T add(T bridge) {
        viewLifecycle.addObserver(bridge);
        viewLifecycle.setCurrentState(Lifecycle.State.RESUMED);
        bridge.setReady(true);
        return bridge;
    }

    String lastEmitted() {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the screen the page's call started for a result. */
    Intent started() {
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The started screen's result, as the activity gets it back. */
    void result(Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
    }

    /** Runs the screen the page's call started, lets the user act on it, and hands back its result. */
    <S extends Activity> void answer(Class<S> screen, Consumer<S> user) {
        Intent started = started();
        S shown = Robolectric.buildActivity(screen, started).setup().get();
        user.accept(shown);
        result(started, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    /** The root view a stand-in screen shows (its views are made in code). */
    static View content(Activity screen) {
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return viewLifecycle;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public WebPage getWebPage() {
        return page;
    }
}
