/*
 * Switches the navigation view model's active stack to stackId and republishes every navigation
 * item so the screen follows. It changes NavigationStack's shared state directly: multiStack maps
 * a stack id to its item ids, navigationModels maps ids to items, and currentStackId and shellUuid
 * are updated in place, followed by saveState. It must run on the main thread, because it calls
 * LiveData.setValue.
 */
package host;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.bridgesupport.BridgeHost;
import app.concurrency.OneShot;
import app.navigation.NavigationDirections;
import app.navigation.NavigationModel;
import app.navigation.NavigationStack;
import app.navigation.NavigationViewModel;

import com.wellazo.webwrapper.bridges.NavigationBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SaNavigation setActiveStack: makes stackId the current stack and shows its top item. A stack
 * seen for the first time gets the waiting shell as its root, which is sent to pathname as a PUSH.
 */
public final class SetActiveStackRunnable implements Runnable {
    public final NavigationBridge bridge;
    public final String pathname;
    public final JSONObject state;
    public final int stackId;

    public SetActiveStackRunnable(NavigationBridge bridge, String pathname, JSONObject state, int stackId) {
        this.bridge = bridge;
        this.pathname = pathname;
        this.state = state;
        this.stackId = stackId;
    }

    @Override
    public final void run() {
        BridgeHost host = this.bridge.getCvp();
        Fragment fragment = host != null ? host.getFragment() : null;
        // Without a host fragment there is no activity to get the shared view model from, so
        // nothing changes.
        if (fragment == null) {
            return;
        }
        NavigationViewModel viewModel = new ViewModelProvider(fragment.requireActivity()).get(NavigationViewModel.class);
        NavigationStack stack = viewModel.navigationItemProducer;
        // Selecting the stack that is already active changes nothing and sends no push.
        if (stack.currentStackId == this.stackId) {
            return;
        }
        List<UUID> current = stack.multiStack.get(stack.currentStackId);
        // Only the top item of the stack being left loses its current flag. An unknown or empty
        // stack has no top to clear.
        if (current != null && !current.isEmpty()) {
            stack.navigationModels.get(current.get(current.size() - 1)).isCurrent = false;
        }
        stack.currentStackId = this.stackId;
        List<UUID> ids = stack.multiStack.get(this.stackId);
        // A stack counts as new when it has no list or an empty one. Only then is the shell
        // adopted and a PUSH sent.
        boolean isNew = ids == null || ids.isEmpty();
        if (isNew) {
            ids = new ArrayList<>();
            stack.multiStack.put(this.stackId, ids);
            // The waiting shell becomes this stack's root, with stackIndex set to stackId and
            // itemCount reset to 0. A fresh shell with a new random id replaces it for the next
            // new stack.
            NavigationModel shell = stack.navigationModels.get(stack.shellUuid);
            shell.stackIndex = this.stackId;
            shell.itemCount = 0;
            shell.isCurrent = true;
            ids.add(stack.shellUuid);
            UUID shellId = UUID.randomUUID();
            stack.shellUuid = shellId;
            stack.navigationModels.put(shellId, new NavigationModel(shellId, NavigationStack.createUrl(true)));
        } else {
            stack.navigationModels.get(ids.get(ids.size() - 1)).isCurrent = true;
        }
        // Items from every stack are sent, not only this one's. State is saved before observers
        // are notified.
        ArrayList<NavigationModel> items = new ArrayList<>(stack.navigationModels.values());
        stack.saveState();
        viewModel.directionsLiveData.setValue(new OneShot<>(new NavigationDirections(items, null, null)));
        for (NavigationModel item : items) {
            viewModel.updateStackPosition(item);
        }
        if (isNew) {
            try {
                // With pathname "/a" and a null state, JSONObject.put drops the state key, so the
                // result is {"action":"PUSH","pathname":"/a"}. It goes to the item data of
                // whatever getVisibleItemId returns after the directions update.
                JSONObject data = new JSONObject().put("action", "PUSH").put("pathname", this.pathname).put("state", this.state);
                NavigationViewModel.getOrCreate(viewModel.getVisibleItemId(), viewModel.itemData).setValue(new OneShot<>(data.toString()));
            } catch (JSONException e) {
                // The keys are fixed and no value is a number, so put is not expected to fail; the
                // checked exception is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
    }
}
