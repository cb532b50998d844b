/*
 * Function that applies one navigation event to the activity's fragments. It takes
 * NavigationDirections from a OneShot and changes no fragments when that yields null. Otherwise it
 * builds one transaction over all listed items: roots are added under a tag built from their UUID,
 * popped items are removed, and the current item is shown while the rest are hidden. Afterwards,
 * with or without directions, it enables the back-press callback only when the current stack holds
 * more than one id.
 */
package com.wellazo.webwrapper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.concurrency.OneShot;
import app.navigation.NavigationDirections;
import app.navigation.NavigationModel;
import app.navigation.NavigationStack;
import app.webmain.MainFragment;

import androidx.core.os.BundleKt;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.List;
import java.util.UUID;

public final class FragmentNavigator extends Lambda implements Function1 {
    public final MainActivity.BackPressedCallback backPressedCallback;
    public final MainActivity activity;

    public FragmentNavigator(MainActivity.BackPressedCallback backPressedCallback, MainActivity activity) {
        super(1);
        this.backPressedCallback = backPressedCallback;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object navigationDirectionsOneShot) {
        NavigationDirections navigationDirections = (NavigationDirections) ((OneShot) navigationDirectionsOneShot).take();
        if (navigationDirections != null) {

            Fragment navHostFragment = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
            if (navHostFragment != null) {
                navHostFragment.toString();
            }
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            Integer startAnimation = navigationDirections.startAnimation;
            // Custom animations are set only when both ends are given; with either one null, none
            // are set.
            if (startAnimation != null && navigationDirections.endAnimation != null)  {
                int enterAnimation = startAnimation;
                int exitAnimation = navigationDirections.endAnimation;
                // Enter and exit animations; the pop animations are cleared.
                fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, 0, 0);
            }
            for(NavigationModel navigationModel: navigationDirections.navigationItems) {
                UUID navigationId = navigationModel.navigationId;
                // The tag looks like "MainFragment-" plus the UUID, which lets later events find
                // the same fragment instead of creating a new one.
                String tag = MainFragment.class.getSimpleName() + "-" + navigationId;
                Fragment existingFragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
                Fragment fragment;
                if ( existingFragment == null) {
                    // A new fragment receives its navigation id and main URL as arguments; it is
                    // only added to the container below if its model is a root.
                    fragment = new MainFragment();
                    fragment.setArguments(BundleKt.bundleOf(new Pair<>("EXTRA_NAVIGATIONAL_ID", navigationModel.navigationId),
                            new Pair<>("main_url", navigationModel.mainUrl)));
                } else {
                    fragment = existingFragment;
                }
                // Adding is skipped for a fragment already added, so a repeated root event does
                // not add it twice.
                if (navigationModel.isRoot && (existingFragment == null || !existingFragment.isAdded())) {
                    fragmentTransaction.add(R.id.navHostFragment, fragment, tag);
                }
                // Clearing isRoot changes the model itself, so later passes over this same model
                // object treat it as non-root.
                navigationModel.isRoot = false;
                if (navigationModel.isPopped) {
                    fragmentTransaction.remove(fragment);
                }
                // The current item takes the show path and all others the hide path.
                if (navigationModel.isCurrent) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragmentTransaction.hide(fragment);
                }
            }
            // Run the transaction at once; it must not be added to the back stack.
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.commitNow();
        }
        // This runs even when no directions were taken, so the back-press state follows the
        // navigation stack on every call.
        NavigationStack stack = activity.getNavigationViewModel().navigationItemProducer;
        List<UUID> navigationIds = stack.multiStack.get(stack.currentStackId);
        // Back handling is enabled only with two or more ids in the current stack; a missing stack
        // or a single entry disables the callback.
        backPressedCallback.setEnabled(navigationIds != null && navigationIds.size() > 1);
        return Unit.INSTANCE;
    }
}
