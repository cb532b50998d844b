/*
 * FrameLayout whose BackPressCallback, an OnBackPressedCallback pointing back at this container,
 * is registered with the hosting AppCompatActivity's back dispatcher. Every add or remove of
 * children recomputes whether the callback is enabled, which is only when the container is not
 * hidden and holds more than one child. Attaching registers the callback. Detaching unregisters it
 * and clears its container reference, so the callback acts only while the container is on screen.
 */
package com.wellazo.webwrapper.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.webmain.BackPressCallback;

public final class WebContainer extends FrameLayout {

    /**
     * A single callback per container, reused across registrations. Its container field is set to
     * this only while it is registered.
     */
    public final BackPressCallback backPressCallback;

    /**
     * Changing this re-registers nothing. It takes effect at the next child change or the next
     * updateBackCallback call.
     */
    public boolean hidden = false;

    public final void setHidden(boolean isHidden) {
        hidden = isHidden;
    }

    public WebContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        backPressCallback = new BackPressCallback();
    }

    /**
     * Unwraps ContextWrapper layers until an AppCompatActivity is found. A context chain without
     * one gives null, and then no dispatcher registration happens.
     */
    @Nullable
    private AppCompatActivity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) return (AppCompatActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Always removes the callback first, then re-adds it only when enabled, so it is never in the
     * dispatcher twice. Re-adding also puts it ahead of callbacks added earlier. Example: with two
     * children and not hidden it returns true and registers afresh; with one child it returns
     * false and stays removed. Callers pass the result to setEnabled.
     */
    public final boolean updateBackCallback() {
        boolean isEnabled = !hidden && this.getChildCount() > 1;
        backPressCallback.container = null;
        backPressCallback.remove();
        if (isEnabled) {
            backPressCallback.container = this;
            OnBackPressedDispatcher onBackPressedDispatcher = null;
            AppCompatActivity activity = getActivity();
            if (activity != null)
                onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null)
                onBackPressedDispatcher.addCallback(backPressCallback);
        }
        return isEnabled;
    }

    @Override
    public final void addView(View child) {
        super.addView(child);
        // This and each add or remove override below run the same update after the change, so the
        // enabled state follows the new child count.
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params) {
        boolean result = super.addViewInLayout(child, index, params);
        backPressCallback.setEnabled(updateBackCallback());
        return result;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers without checking the child count. The callback's enabled flag stays as it was
        // last set.
        backPressCallback.container = this;
        OnBackPressedDispatcher onBackPressedDispatcher = null;
        AppCompatActivity activity = getActivity();
        if (activity != null) onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
        if (onBackPressedDispatcher != null)
            onBackPressedDispatcher.addCallback(backPressCallback);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cleared and removed before the parent detaches, so the dispatcher no longer holds a
        // callback that points at a detached container.
        backPressCallback.container = null;
        backPressCallback.remove();
        super.onDetachedFromWindow();
    }

    @Override
    public final void removeAllViews() {
        super.removeAllViews();
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, animate);
        // Covers views removed after being detached, which skip the plain remove overrides.
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeView(View view) {
        super.removeView(view);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeViewAt(int index) {
        super.removeViewAt(index);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeViews(int start, int count) {
        super.removeViews(start, count);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void addView(View child, int index) {
        super.addView(child, index);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
        backPressCallback.setEnabled(updateBackCallback());
        return result;
    }

    @Override
    public final void addView(View child, int width, int height) {
        super.addView(child, width, height);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        backPressCallback.setEnabled(updateBackCallback());
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        backPressCallback.setEnabled(updateBackCallback());
    }

}
