/*
 * Keeps several navigation stacks, each an ordered list of model ids keyed by stack number, plus a
 * map from id to model, and mirrors all of it into a SavedStateHandle so it can be rebuilt later.
 * One extra model, the pending shell, is kept in the model map without being on any stack; push
 * promotes it onto the current stack and creates the next one. Pushing and listing both write the
 * four state keys back afterwards.
 */
package app.navigation;

import androidx.lifecycle.SavedStateHandle;

import app.concurrency.AppPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NavigationStack {
   public final SavedStateHandle savedState;
   public final boolean isRestored;
   public UUID shellUuid;
   public int currentStackId;
   public final Map<UUID, NavigationModel> navigationModels;
   public final Map<Integer, List<UUID>> multiStack;

   public NavigationStack(SavedStateHandle savedState) {
      Intrinsics.checkNotNullParameter(savedState, "savedState");
      this.savedState = savedState;
      // The presence of the models key alone decides restoration; the other three keys are then
      // required, and checkNotNull throws if any is missing.
      if (savedState.contains("EXTRA_NAVIGATION_MODELS")) {
         this.isRestored = true;
         Object shell = savedState.get("EXTRA_SHELL_UUID");
         Intrinsics.checkNotNull(shell);
         this.shellUuid = (UUID)shell;
         Object stackId = savedState.get("EXTRA_CURRENT_STACK_ID");
         Intrinsics.checkNotNull(stackId);
         this.currentStackId = ((Number)stackId).intValue();
         Object models = savedState.get("EXTRA_NAVIGATION_MODELS");
         Intrinsics.checkNotNull(models);
         this.navigationModels = (Map)models;
         Object stacks = savedState.get("EXTRA_NAVIGATION_MULTI_STACK");
         Intrinsics.checkNotNull(stacks);
         this.multiStack = (Map)stacks;
      } else {
         this.isRestored = false;
         this.currentStackId = 0;
         // Fresh start: stack 0 gets one current model at position 0 with the non-shell URL, and a
         // separate shell model is created but kept off every stack until push.
         Map<UUID, NavigationModel> modelsById = new LinkedHashMap<>();
         this.navigationModels = modelsById;
         LinkedHashMap stackMap = new LinkedHashMap<>();
         this.multiStack = stackMap;
         UUID uuid = UUID.randomUUID();
         Intrinsics.checkNotNullExpressionValue(uuid, "uuid");
         NavigationModel model0 = new NavigationModel(uuid, createUrl(false));
         model0.isCurrent = true;
         model0.stackIndex = 0;
         model0.itemCount = 0;
         modelsById.put(uuid, model0);
         Integer stackKey = this.currentStackId;
         Object stackIds = stackMap.get(stackKey);
         if (stackIds == null) {
            stackIds = new ArrayList<>();
            stackMap.put(stackKey, stackIds);
         }

         ((List)stackIds).add(uuid);
         UUID shellId = UUID.randomUUID();
         Intrinsics.checkNotNullExpressionValue(shellId, "randomUUID()");
         this.shellUuid = shellId;
         modelsById.put(shellId, new NavigationModel(shellId, createUrl(true)));
      }
   }

   // Outside the shell, falls back to the portfolio summary unless the configured path is a PR preview
   public static String createUrl(boolean isShell) {
      String url;
      if (isShell) {
         url = AppPreferences.getBaseUrl() + "/shell";
      } else {
         url = AppPreferences.getBaseUrl() + AppPreferences.hostnamePostfix;
         if (!StringsKt.contains(url, "/preview-pr/", true)) {
            url = AppPreferences.getBaseUrl() + "/account/portfolio/summary";
         }
      }

      return url;
   }

   // Moves the pending shell onto the current stack and prepares a new pending shell
   public final List<NavigationModel> push() {
      // A missing or empty list for the current stack leaves nothing to push onto; state is left
      // untouched and not saved.
      List itemIds = this.multiStack.get(this.currentStackId);
      if (itemIds == null) {
         return CollectionsKt.emptyList();
      }
      if (itemIds.isEmpty()) {
         return CollectionsKt.emptyList();
      }
      ArrayList<NavigationModel> items = new ArrayList<>();
      NavigationModel top = this.navigationModels.get(CollectionsKt.last(itemIds));
      if (top != null) {
         top.isCurrent = false;
      }

      NavigationModel shell = this.navigationModels.get(this.shellUuid);
      if (shell != null) {
         shell.stackIndex = this.currentStackId;
         // itemCount is the list size before the shell is appended, so it equals the shell's
         // index: a stack [a] gives itemCount 1 and then becomes [a, shell].
         shell.itemCount = itemIds.size();
         shell.isCurrent = true;
      }

      itemIds.add(this.shellUuid);
      UUID newShellId = UUID.randomUUID();
      Intrinsics.checkNotNullExpressionValue(newShellId, "randomUUID()");
      this.shellUuid = newShellId;
      // The returned list is every model in map iteration order, including the previous top, now
      // not current, and the fresh pending shell.
      this.navigationModels.put(newShellId, new NavigationModel(newShellId, createUrl(true)));
      Iterator<NavigationModel> iterator = this.navigationModels.values().iterator();
      while (iterator.hasNext()) {
         items.add(iterator.next());
      }

      this.saveState();
      return items;
   }

   public final ArrayList getNavigationItems() {
      ArrayList items = new ArrayList<>();
      Iterator<NavigationModel> iterator = this.navigationModels.values().iterator();
      while (iterator.hasNext()) {
         items.add(iterator.next());
      }

      // Listing also persists state, so calling it after in-place model edits saves those edits.
      this.saveState();
      return items;
   }

   /**
    * Stores the live map and list objects under the same keys the constructor reads back.
    */
   public final void saveState() {
      this.savedState.set("EXTRA_SHELL_UUID", this.shellUuid);
      this.savedState.set("EXTRA_CURRENT_STACK_ID", this.currentStackId);
      this.savedState.set("EXTRA_NAVIGATION_MODELS", this.navigationModels);
      this.savedState.set("EXTRA_NAVIGATION_MULTI_STACK", this.multiStack);
   }

   public final UUID getVisibleItemId() {
      // Requires a list for the current stack; an empty list makes last throw
      // NoSuchElementException.
      Object itemIds = this.multiStack.get(this.currentStackId);
      Intrinsics.checkNotNull(itemIds);
      return (UUID)CollectionsKt.last((List)itemIds);
   }
}
