package app.player;

/**
 * Has no members. Passed to InterceptorFactory.createInterceptor.
 */
public interface InterceptorConfig {
}
