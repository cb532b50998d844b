/*
 * Drives screen navigation from a NavigationStack and publishes the results as one-shot LiveData
 * events: whole-screen directions with slide animations, an exit signal when back has nothing to
 * pop, and per-item LiveData keyed by the model's UUID string. Forward and back first change the
 * stack, then emit directions, then refresh each model's stored stack position; forward also hands
 * a data string to the newly visible item. The directions are set with setValue, which LiveData
 * only allows on the main thread, while the per-item and exit events use postValue.
 */
package app.navigation;

import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.concurrency.OneShot;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NavigationViewModel extends ViewModel {
   public final MutableLiveData<OneShot<NavigationDirections>> directionsLiveData = new MutableLiveData<>();
   public final MutableLiveData directions = directionsLiveData;
   public final MutableLiveData<OneShot<Boolean>> exitEventLiveData = new MutableLiveData<>();
   public final MutableLiveData exitEvent = exitEventLiveData;
   /**
    * Per-item data events keyed by UUID string, created lazily by getOrCreate.
    */
   public final LinkedHashMap itemData = new LinkedHashMap<>();
   public final LinkedHashMap itemActions = new LinkedHashMap<>();
   public final LinkedHashMap itemResults = new LinkedHashMap<>();
   public final LinkedHashMap itemMessages = new LinkedHashMap<>();
   /**
    * Per-item (stack index, item count) pairs, written only through updateStackPosition.
    */
   public final LinkedHashMap itemStackPositions = new LinkedHashMap<>();
   public final MutableLiveData<OneShot<Pair<Boolean, String>>> statusEventLiveData = new MutableLiveData<>();
   public final MutableLiveData statusEvent = statusEventLiveData;
   public final NavigationStack navigationItemProducer;

   public NavigationViewModel(SavedStateHandle savedState) {
      Intrinsics.checkNotNullParameter(savedState, "savedState");
      this.navigationItemProducer = new NavigationStack(savedState);
      // Seeds a position event for every known model, whether the stack was restored or fresh.
      for (NavigationModel model : (ArrayList<NavigationModel>)this.navigationItemProducer.getNavigationItems()) {
         this.updateStackPosition(model);
      }

      NavigationStack stack = this.navigationItemProducer;
      // Initial directions, with -1 for both animations, are emitted only on a fresh start; a
      // restored stack emits none here.
      if (!stack.isRestored) {
         ArrayList items = stack.getNavigationItems();
         this.directionsLiveData.setValue(new OneShot<>(new NavigationDirections(items, -1, -1)));
      }
   }

   /**
    * Returns the LiveData stored under key, creating and storing an empty one on first use; the
    * cast to the caller's type is unchecked.
    */
   public static <T> MutableLiveData<T> getOrCreate(String key, Map map) {
      Object liveData = map.get(key);
      if (liveData == null) {
         liveData = new MutableLiveData<>();
         map.put(key, liveData);
      }

      return (MutableLiveData)liveData;
   }

   public final void navigateForward(String data) {
      Intrinsics.checkNotNullParameter(data, "data");
      List navigationItems = this.navigationItemProducer.push();
      // push returns an empty list when the current stack is missing or empty, and directions are
      // still emitted with that empty list.
      OneShot event = new OneShot<>(new NavigationDirections(navigationItems, R.anim.slide_left_in, R.anim.slide_left_out));
      this.directionsLiveData.setValue(event);
      Iterator iterator = navigationItems.iterator();
      while (iterator.hasNext()) {
         this.updateStackPosition((NavigationModel)iterator.next());
      }

      LinkedHashMap map = this.itemData;
      String visibleId = this.navigationItemProducer.getVisibleItemId().toString();
      Intrinsics.checkNotNullExpressionValue(visibleId, "navigationItemProducer.g\u2026isibleItemId().toString()");
      // The visible item is now the shell that was just pushed, so the data reaches the new
      // screen's LiveData; postValue delivers it after the directions, which were already set
      // synchronously above.
      getOrCreate(visibleId, map).postValue(new OneShot<>(data));
   }

   public final void navigateBack() {
      NavigationStack stack = this.navigationItemProducer;
      // A stack holding a single id is treated like a missing one: back then posts an exit event
      // instead of popping.
      List<UUID> ids = stack.multiStack.get(stack.currentStackId);
      // Nothing left to pop on the current stack
      if (!(ids != null && ids.size() > 1)) {
         this.exitEventLiveData.postValue(new OneShot<>(Boolean.TRUE));
         return;
      }

      NavigationStack producer = this.navigationItemProducer;
      List currentIds = producer.multiStack.get(producer.currentStackId);
      List items;
      if (currentIds == null) {
         items = CollectionsKt.emptyList();
      } else if (currentIds.size() < 2) {
         items = CollectionsKt.emptyList();
      } else {
         ArrayList updatedItems = new ArrayList<>();
         // The popped model is flagged isPopped and added to the list first, then removed from the
         // map, so the emitted list still includes it alongside the slide-right animations; for
         // example, stack [a, b] yields [b popped, then a and the other models], with a current
         // again.
         UUID topOfTheStack = (UUID)currentIds.get(CollectionsKt.getLastIndex(currentIds));
         NavigationModel modelToAnimate = producer.navigationModels.get(topOfTheStack);
         if (modelToAnimate != null) {
            modelToAnimate.isRoot = false;
            modelToAnimate.isCurrent = false;
            modelToAnimate.isPopped = true;
            updatedItems.add(modelToAnimate);
         }

         producer.navigationModels.remove(topOfTheStack);
         CollectionsKt.removeLast(currentIds);
         NavigationModel newTop = producer.navigationModels.get(CollectionsKt.last(currentIds));
         if (newTop != null) {
            newTop.isCurrent = true;
         }

         Iterator<NavigationModel> iterator = producer.navigationModels.values().iterator();
         while (iterator.hasNext()) {
            updatedItems.add(iterator.next());
         }

         producer.saveState();
         items = updatedItems;
      }

      OneShot event = new OneShot<>(new NavigationDirections(items, R.anim.slide_right_in, R.anim.slide_right_out));
      this.directionsLiveData.setValue(event);
      Iterator iterator = items.iterator();
      while (iterator.hasNext()) {
         this.updateStackPosition((NavigationModel)iterator.next());
      }
   }

   // Posts the model's (stack id, position) only when neither part matches the stored value
   public final void updateStackPosition(NavigationModel model) {
      LinkedHashMap map = this.itemStackPositions;
      String id = model.navigationId.toString();
      Intrinsics.checkNotNullExpressionValue(id, "model.navigationId.toString()");
      MutableLiveData liveData = getOrCreate(id, map);
      OneShot value = (OneShot)liveData.getValue();
      Pair position;
      // For example, stored (1, 2) and model (0, 2) match on position, so nothing is posted, while
      // stored (1, 2) and model (0, 3) post (0, 3). With no stored value yet, the pair is always
      // posted.
      boolean sameStack = value != null && (position = (Pair)value.value) != null && ((Number)position.getFirst()).intValue() == model.stackIndex;
      if (!sameStack) {
         OneShot currentValue = (OneShot)liveData.getValue();
         Pair currentPosition;
         boolean samePosition = currentValue != null && (currentPosition = (Pair)currentValue.value) != null && ((Number)currentPosition.getSecond()).intValue() == model.itemCount;
         if (!samePosition) {
            Pair lastStackState = new Pair<>(model.stackIndex, model.itemCount);
            liveData.postValue(new OneShot<>(lastStackState));
         }
      }
   }

   public final String getVisibleItemId() {
      String visibleId = this.navigationItemProducer.getVisibleItemId().toString();
      Intrinsics.checkNotNullExpressionValue(visibleId, "navigationItemProducer.g\u2026isibleItemId().toString()");
      return visibleId;
   }

   /**
    * Builds a NavigationViewModel from the handle for any requested class; the cast to T is
    * unchecked, so only requests for NavigationViewModel get a matching type.
    */
   public static final class Factory extends AbstractSavedStateViewModelFactory {
      @NonNull
      @Override
      protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass, @NonNull SavedStateHandle handle) {
         return (T) new NavigationViewModel(handle);
      }
   }
}
