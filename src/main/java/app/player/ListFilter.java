package app.player;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Helper methods for manipulating {@link Iterable Iterables}.
 */
public class ListFilter {
  /**
   * Builds a new collection which contains the result of applying the given {@code transformer}
   * to each element of the input. Leaves the input unchanged.
   */

  public static <T, R, C extends Collection<R>> C map(
          final Iterable<T> input, final MappingFunction<T, R> transformer,
          final MatrixProvider<C> makeNew) {
    // A fresh collection from makeNew on each call; the input is only iterated.
    final C result = makeNew.create();
    for (T value : input) {
      result.add(transformer.apply(value));
    }
    return result;
  }

  public static <T, R> ArrayList<R> map(
          final Iterable<T> input, final MappingFunction<T, R> transformer) {
    return map(input, transformer, ArrayList::new);
  }

  /**
   * Keeps the elements for which matches returns true, in input order.
   */
  public static <T, C extends Collection<T>> C filter(
          final Iterable<? extends T> input, final Predicate<T> filter,
          final MatrixProvider<C> makeNew) {
    final C result = makeNew.create();
    for (T value : input) {
      if (filter.matches(value)) {
        result.add(value);
      }
    }
    return result;
  }

  public static <T> ArrayList<T> filter(
          final Iterable<? extends T> input, final Predicate<T> filter) {
    return filter(input, filter, ArrayList::new);
  }

  /**
   * Builds a new collection which contains a {@link Pair4} for each item index in the input. Such
   * that pairs[i] > {firstInput[i], secondInput[i]}.
   *
   * @return A zipped list of size Math.min(first.size(), second.size())
   */
  public static <F, S, C extends Collection<Pair4<F, S>>> C zip(
          final Iterable<F> firstInput, final Iterable<S> secondInput,
          final MatrixProvider<C> makeNew) {
    // Stops at the shorter input: [1, 2, 3] and [a, b] give (1, a) and (2, b).
    C result = makeNew.create();
    Iterator<S> it2 = secondInput.iterator();
    for (F itemInput1 : firstInput) {
      if (!it2.hasNext()) {
        break;
      }
      S itemIn2 = it2.next();
      result.add(new Pair4<>(itemInput1, itemIn2));
    }
    return result;
  }

  public static <F, S> ArrayList<Pair4<F, S>> zip(
          final Iterable<F> firstInput, final Iterable<S> secondInput) {
    return zip(firstInput, secondInput, ArrayList::new);
  }
}
