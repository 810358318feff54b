/*
 * Maps a launch type to a builder: 3 gives OfflinePlayLauncher, 5 gives UgcOfflinePlayLauncher,
 * and any other value gives VideoDetailParamsProvider.
 */
package app.player;

public class PlayerLauncherFactory {
    public static PlayerLaunchBuilder create(int type) {
        PlayerLaunchBuilder launcher;
        // Creates a new launcher on each call.
        switch (type) {
            case 3:
                launcher = new OfflinePlayLauncher();
                break;
            case 5:
                launcher = new UgcOfflinePlayLauncher();
                break;
            default:
                launcher = new VideoDetailParamsProvider();
                break;
        }

        return launcher;
    }
}
