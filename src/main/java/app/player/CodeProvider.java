package app.player;

/**
 * A page that names itself by a code, such as the string resource of its tab title.
 */
public interface CodeProvider {
    int getCode();
}
