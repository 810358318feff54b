/*
 * Hands out a new DefaultPlayerLoader as the PlayerLoader on each createLoader call.
 */
package app.player;

public class PlayerLoaderFactory {

    public static PlayerLoader createLoader(){
        return new DefaultPlayerLoader();
    }
}
