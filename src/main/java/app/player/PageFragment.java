package app.player;

/**
 * Fragment也可以当做{@link PageProvider}
 *
 */
public interface PageFragment extends PageProvider {
}
