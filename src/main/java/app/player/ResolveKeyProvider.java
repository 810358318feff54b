/*
 * Supplies a string key, given to MediaResolverFactory2 when creating resolvers.
 */
package app.player;

public interface ResolveKeyProvider {

    String getKey();
}
