/*
 * Immutable value bundling the list of navigation models to render with optional start and end
 * animation resource ids, compared by value across all three fields. equals and hashCode agree
 * because both use the list and the two nullable Integers, so two instances built from equal lists
 * and equal animations compare and hash the same.
 */
package app.navigation;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationDirections {
   public final List<NavigationModel> navigationItems;
   public final Integer startAnimation;
   public final Integer endAnimation;

   public NavigationDirections(List<NavigationModel> navigationItems, Integer startAnimation, Integer endAnimation) {
      this.navigationItems = navigationItems;
      this.startAnimation = startAnimation;
      this.endAnimation = endAnimation;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof NavigationDirections)) {
         return false;
      } else {
         NavigationDirections directions = (NavigationDirections)other;
         if (!Intrinsics.areEqual(this.navigationItems, directions.navigationItems)) {
            return false;
         } else if (!Intrinsics.areEqual(this.startAnimation, directions.startAnimation)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.endAnimation, directions.endAnimation);
         }
      }
   }

   @Override
   public int hashCode() {
      // Standard 31-multiplier combination, with a null animation hashing to 0; for example, list
      // hash h, start null and end 5 give (h*31+0)*31+5. The list itself is dereferenced, so
      // navigationItems must not be null here.
      return (this.navigationItems.hashCode() * 31 + (this.startAnimation == null ? 0 : this.startAnimation.hashCode())) * 31 + (this.endAnimation == null ? 0 : this.endAnimation.hashCode());
   }

   @Override
   public String toString() {
      List items = this.navigationItems;
      Integer start = this.startAnimation;
      Integer end = this.endAnimation;
      StringBuilder builder = new StringBuilder();
      builder.append("SaDirections(navigationItems=");
      builder.append(items);
      builder.append(", startAnimation=");
      builder.append(start);
      builder.append(", endAnimation=");
      builder.append(end);
      builder.append(')');
      return builder.toString();
   }
}
