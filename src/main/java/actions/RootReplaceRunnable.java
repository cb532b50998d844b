/*
 * A main-thread task that, for kind 12, unwinds the current stack of a NavigationViewModel to its
 * root and republishes every navigation model. It edits the stack's id list and model map in
 * place, saves the stack, emits one NavigationDirections through directionsLiveData, refreshes
 * each model's stack position, and finally delivers the page data to the root's item LiveData. Any
 * other kind does nothing.
 */
package actions;

import app.concurrency.OneShot;
import app.navigation.NavigationDirections;
import app.navigation.NavigationModel;
import app.navigation.NavigationStack;
import app.navigation.NavigationViewModel;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Main-thread work that SaNavigation posts, chosen by kind. 12: ROOT_REPLACE, the current stack
 * is popped down to its root, which then gets the page's data (as a PUSH does to a new item).
 */
public final class RootReplaceRunnable implements Runnable {
    public final int kind;
    public final NavigationViewModel viewModel;
    public final String data;

    public RootReplaceRunnable(int kind, NavigationViewModel viewModel, String data) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 12: {
                NavigationStack stack = this.viewModel.navigationItemProducer;
                // The list object held in multiStack, not a copy, so the removals below shrink the
                // stored stack itself.
                List<UUID> ids = stack.multiStack.get(stack.currentStackId);
                // A missing or empty stack has no root to return to, so nothing is saved or
                // emitted.
                if (ids == null || ids.isEmpty()) {
                    return;
                }
                ArrayList<NavigationModel> items = new ArrayList<>();
                // Popped models come first, flagged, so the navigator removes their fragments.
                while (ids.size() > 1) {
                    // Pops from the end: ids [A, B, C] removes C, then B, leaving [A] and items
                    // [C, B]. Each popped model also leaves navigationModels.
                    NavigationModel popped = stack.navigationModels.remove(ids.remove(ids.size() - 1));
                    if (popped != null) {
                        popped.isCurrent = false;
                        popped.isPopped = true;
                        items.add(popped);
                    }
                }
                NavigationModel root = stack.navigationModels.get(ids.get(0));
                if (root != null) {
                    root.isCurrent = true;
                }
                // The remaining models, including the root and those of other stacks, follow the
                // popped ones. Popped models were already removed from the map, so none appears
                // twice.
                items.addAll(stack.navigationModels.values());
                // Saves the trimmed stack before anything observes the new directions.
                stack.saveState();
                this.viewModel.directionsLiveData.setValue(new OneShot<>(new NavigationDirections(items, R.anim.slide_right_in, R.anim.slide_right_out)));
                for (NavigationModel item : items) {
                    this.viewModel.updateStackPosition(item);
                }
                // The data goes to the item LiveData keyed by the root's id string. Wrapping it in
                // a OneShot lets it be taken once.
                NavigationViewModel.getOrCreate(ids.get(0).toString(), this.viewModel.itemData).setValue(new OneShot<>(this.data));
                break;
            }
        }
    }
}
