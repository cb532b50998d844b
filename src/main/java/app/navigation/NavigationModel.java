/*
 * Parcelable record for one navigation entry: a fixed id and URL plus mutable position and state
 * flags that the stack code updates in place as entries are pushed, shown or popped. writeToParcel
 * and the nested creator must stay in lockstep, writing and reading the same seven values in the
 * same order.
 */
package app.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationModel implements Parcelable {
   public static final Parcelable.Creator<NavigationModel> CREATOR = new NavigationModelCreator();
   public final UUID navigationId;
   public final String mainUrl;
   public int stackIndex;
   public int itemCount;
   public boolean isRoot;
   public boolean isCurrent;
   public boolean isPopped;

   public NavigationModel(UUID navigationId, String mainUrl, int stackIndex, int itemCount, boolean isRoot, boolean isCurrent, boolean isPopped) {
      Intrinsics.checkNotNullParameter(navigationId, "navigationId");
      Intrinsics.checkNotNullParameter(mainUrl, "mainUrl");
      this.navigationId = navigationId;
      this.mainUrl = mainUrl;
      this.stackIndex = stackIndex;
      this.itemCount = itemCount;
      this.isRoot = isRoot;
      this.isCurrent = isCurrent;
      this.isPopped = isPopped;
   }

   public NavigationModel(UUID navigationId, String mainUrl) {
      // The two-argument form starts unplaced: stackIndex and itemCount are -1, it is marked as
      // root, and it is neither current nor popped until callers set real values.
      this(navigationId, mainUrl, -1, -1, true, false, false);
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel out, int flags) {
      Intrinsics.checkNotNullParameter(out, "out");
      out.writeSerializable(this.navigationId);
      out.writeString(this.mainUrl);
      out.writeInt(this.stackIndex);
      out.writeInt(this.itemCount);
      // Booleans travel as ints, 1 for true and 0 for false; the reader treats any nonzero int as
      // true.
      out.writeInt(this.isRoot ? 1 : 0);
      out.writeInt(this.isCurrent ? 1 : 0);
      out.writeInt(this.isPopped ? 1 : 0);
   }

   public static final class NavigationModelCreator implements Creator {
      @Override
      public Object createFromParcel(Parcel parcel) {
         Intrinsics.checkNotNullParameter(parcel, "parcel");
         // Java evaluates arguments left to right, so these reads consume the parcel in exactly
         // the write order above; reordering either side would shift every later field.
         return new NavigationModel((UUID)parcel.readSerializable(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0);
      }

      @Override
      public Object[] newArray(int size) {
         return new NavigationModel[size];
      }
   }
}
