package app.player;

public abstract class Functions {
  /**
   * Applies f, then g. Only f goes to NonNullChecks.requireNonNull here; g is first touched when the
   * result is applied.
   */
  public static <A, B, C> MappingFunction<A, C> compose(
      final MappingFunction<B, C> g, final MappingFunction<A, B> f) {
    NonNullChecks.requireNonNull(f);
    return a -> g.apply(f.apply(a));
  }

  public static <A, B, C> MappingFunction<A, C> andThen(
      final MappingFunction<A, B> f, final MappingFunction<B, C> g) {
    NonNullChecks.requireNonNull(g);
    return a -> {
      B b = f.apply(a);
      return g.apply(b);
    };
  }



}
