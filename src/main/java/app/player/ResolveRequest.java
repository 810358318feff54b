/*
 * Supplies the key string for a request passed to MediaResolverFactory.createResolver.
 */
package app.player;

public interface ResolveRequest {
    String getResolverKey();
}
