/*
 * Robolectric tests of NavigationViewModel's stack. A new model holds a root page and a shell
 * page, PUSH shows the shell with the pushed data, back pops to the root, and back at the root
 * raises the exit event. A second model on the same SavedStateHandle restores the stack.
 */
package app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandle;

import app.concurrency.AppPreferences;
import app.concurrency.OneShot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class NavigationViewModelTest {
    @Test
    public void pushMovesTheShellOnTheStackAndPopExitsAtTheRoot() {
        NavigationViewModel viewModel = new NavigationViewModel(new SavedStateHandle());
        NavigationStack stack = viewModel.navigationItemProducer;
        String root = viewModel.getVisibleItemId();
        // The first directions list two items: the root portfolio summary page and the shell page.
        NavigationDirections first = viewModel.directionsLiveData.getValue().take();
        assertEquals(2, first.navigationItems.size());
        assertEquals(AppPreferences.getBaseUrl() + "/account/portfolio/summary", stack.navigationModels.get(UUID.fromString(root)).mainUrl);
        UUID shell = stack.shellUuid;
        assertEquals(AppPreferences.getBaseUrl() + "/shell", stack.navigationModels.get(shell).mainUrl);

        viewModel.navigateForward("{\"action\":\"PUSH\"}");
        // Idling lets work posted to the main looper run before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(shell.toString(), viewModel.getVisibleItemId());
        // The pushed JSON reaches the shell's own item LiveData unchanged, and the move uses the
        // slide-left-in animation.
        assertEquals("{\"action\":\"PUSH\"}", ((OneShot) ((androidx.lifecycle.LiveData) viewModel.itemData.get(shell.toString())).getValue()).take());
        assertEquals(com.wellazo.webwrapper.R.anim.slide_left_in, (int) viewModel.directionsLiveData.getValue().take().startAnimation);

        viewModel.navigateBack();
        // Stack 0 is back to the root alone, and the shell comes out in the directions marked
        // isPopped.
        List<UUID> ids = stack.multiStack.get(0);
        assertEquals(1, ids.size());
        assertEquals(root, viewModel.getVisibleItemId());
        NavigationModel popped = viewModel.directionsLiveData.getValue().take().navigationItems.get(0);
        assertTrue(popped.isPopped);
        // No exit yet, because back from the shell only popped.
        assertNull(viewModel.exitEventLiveData.getValue());

        viewModel.navigateBack();
        ShadowLooper.idleMainLooper();
        assertTrue(viewModel.exitEventLiveData.getValue().take());
    }

    @Test
    public void aRestoredStackKeepsItsItemsAndSendsNoInitialDirections() {
        SavedStateHandle handle = new SavedStateHandle();
        NavigationViewModel before = new NavigationViewModel(handle);
        before.navigateForward("{}");
        // The shared handle plays the part of a recreated model, which must flag itself restored,
        // show the same item and leave directionsLiveData unset.
        NavigationViewModel after = new NavigationViewModel(handle);
        assertTrue(after.navigationItemProducer.isRestored);
        assertEquals(before.getVisibleItemId(), after.getVisibleItemId());
        assertEquals(2, after.navigationItemProducer.multiStack.get(0).size());
        assertFalse(after.directionsLiveData.isInitialized());
    }
}
