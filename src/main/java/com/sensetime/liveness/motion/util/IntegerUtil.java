/*
 * Unboxes a list of Integers into an int array in the same order; a null element throws
 * NullPointerException.
 */
package com.sensetime.liveness.motion.util;

import java.util.List;

public final class IntegerUtil {

  public static int[] convertIntegerListToArray(List<Integer> list) {
    int[] array = new int[list.size()];
    for (int i = 0; i < array.length; i++) {
      array[i] = list.get(i);
    }
    return array;
  }
}
