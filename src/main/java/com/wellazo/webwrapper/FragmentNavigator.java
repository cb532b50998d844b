package com.wellazo.webwrapper;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.concurrency.OneShot;
import app.navigation.NavigationDirections;
import app.navigation.NavigationModel;
import app.navigation.NavigationStack;
import app.webmain.MainFragment;

import kd.n_2;

import wd.l_2;

import xd.k_2;
import xd.m_2;

import java.util.List;
import java.util.UUID;

public final class FragmentNavigator extends m_2 implements l_2 {
    public final MainActivity.BackPressedCallback backPressedCallback;
    public final MainActivity activity;

    public FragmentNavigator(MainActivity.BackPressedCallback backPressedCallback, MainActivity activity) {
        super(1);
        this.backPressedCallback = backPressedCallback;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object navigationDirectionsOneShot) {
        // When take() yields null, no transaction is built, but the back-press state below is
        // still refreshed.
        NavigationDirections navigationDirections = (NavigationDirections) ((OneShot) navigationDirectionsOneShot).take();
        if (navigationDirections != null) {

            Fragment navHostFragment = activity.getSupportFragmentManager().B(R.id.navHostFragment);
            if (navHostFragment != null) {
                navHostFragment.toString();
            }
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            final BackStackRecord fragmentTransaction = new BackStackRecord(supportFragmentManager);
            Integer startAnimation = navigationDirections.startAnimation;
            // Animations are set only when both are present; otherwise the transaction keeps its
            // defaults.
            if (startAnimation != null && navigationDirections.endAnimation != null)  {
                int enterAnimation = startAnimation;
                int exitAnimation = navigationDirections.endAnimation;
                // Enter and exit animations; the pop animations are cleared.
                fragmentTransaction.b = enterAnimation;
                fragmentTransaction.c = exitAnimation;
                fragmentTransaction.d = 0;
                fragmentTransaction.e = 0;
            }
            for(NavigationModel navigationModel: navigationDirections.navigationItems) {
                UUID navigationId = navigationModel.navigationId;
                // The tag is "MainFragment-" plus the navigation UUID, so a later call finds the
                // same fragment again.
                String tag = MainFragment.class.getSimpleName() + "-" + navigationId;
                Fragment existingFragment = activity.getSupportFragmentManager().C(tag);
                Fragment fragment;
                if ( existingFragment == null) {
                    fragment = new MainFragment();
                    fragment.setArguments(k_2.h(new kd.h_2<>("EXTRA_NAVIGATIONAL_ID", navigationModel.navigationId),
                            new kd.h_2<>("main_url", navigationModel.mainUrl)));
                } else {
                    fragment = existingFragment;
                }
                // A root fragment is added only when it does not exist or is not yet added, which
                // keeps it from being added twice.
                if (navigationModel.isRoot && (existingFragment == null || !existingFragment.isAdded())) {
                    fragmentTransaction.doAddOp(R.id.navHostFragment, fragment, tag, 1);
                }
                // This mutates the model, so a later pass over the same item will not add it
                // again.
                navigationModel.isRoot = false;
                if (navigationModel.isPopped) {
                    fragmentTransaction.g(fragment);
                }
                FragmentManager fragmentManager = fragment.mFragmentManager;
                // The current item takes the show path and all others the hide path. Both reject a
                // fragment owned by a different FragmentManager.
                if (navigationModel.isCurrent) {
                    if (fragmentManager != null && fragmentManager != fragmentTransaction.p) {
                        throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                                + fragment.toString() + " is already attached to a FragmentManager.");
                    }
                    fragmentTransaction.addOp(new FragmentTransaction.Op(fragment, 5));
                } else {
                    if (fragmentManager != null && fragmentManager != fragmentTransaction.p) {
                        throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                                + fragment.toString() + " is already attached to a FragmentManager.");
                    }
                    fragmentTransaction.addOp(new FragmentTransaction.Op(fragment, 4));
                }
            }
            // Run the transaction at once; it must not be added to the back stack.
            fragmentTransaction.o = true;
            if (fragmentTransaction.g) {
                throw new IllegalStateException("This transaction is already being added to the back stack");
            }
            fragmentTransaction.p.y(fragmentTransaction, false);
        }
        // Back handling is enabled only when the current stack holds more than one id. For
        // example, a single-entry or missing stack disables it.
        NavigationStack stack = activity.getNavigationViewModel().stack;
        List<UUID> navigationIds = stack.stacks.get(stack.currentStackKey);
        backPressedCallback.setEnabled(navigationIds != null && navigationIds.size() > 1);
        return n_2.a;
    }
}
