/*
 * Tests two objects for equality, treating two nulls as equal and a null first argument as unequal
 * otherwise.
 */
package com.android.dazhihui.util;

public final class NullSafeEquals {
   public static boolean equalsNullSafe(Object first, Object second) {
      boolean equal;
      if(first == second) {
         equal = true;
      } else if(first != null && first.equals(second)) {
         equal = true;
      } else {
         equal = false;
      }

      return equal;
   }
}
