/*
 * Small list helpers that each walk a list once with a Predicate or Transformer. filter and map
 * return new ArrayLists and leave their input unchanged.
 */
package com.brarotro.webrtc.sdk.impl.b;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils {

  /**
   * The input list must not be null, since the for-each loop reads it directly.
   */
  public static <T> List<T> filter(List<T> array, Predicate<T> check) {
    List<T> result = new ArrayList<>();

    for (T value : array) {
      if (check.test(value)) {
        result.add(value);
      }
    }

    return result;
  }

  /**
   * Returns null when nothing matches, which cannot be told apart from a matching null element.
   */
  public static <T> T findFirst(List<T> array, Predicate<T> check) {
    for (T value : array) {
      if (check.test(value)) {
        return value;
      }
    }

    return null;
  }

  public static <T> int indexOf(List<T> array, Predicate<T> check) {
    for (int i = 0; i < array.size(); i++) {
      if (check.test(array.get(i))) {
        return i;
      }
    }

    return -1;
  }

  /**
   * A null or empty list gives an empty string. Otherwise the separator goes only between items,
   * so join(",", [a, b, c]) gives "a,b,c".
   */
  public static String join(String separator, List<String> array) {
    if (array == null || array.size() <= 0) {
      return "";
    }

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < array.size(); i++) {
      builder.append(array.get(i));
      if (i != array.size() - 1) {
        builder.append(separator);
      }
    }

    return builder.toString();
  }

  public static <T, R> List<R> map(List<T> source, Transformer<R, T> transformer) {
    List<R> result = new ArrayList<>();

    for (T input : source) {
      result.add(transformer.apply(input));
    }

    return result;
  }

}
