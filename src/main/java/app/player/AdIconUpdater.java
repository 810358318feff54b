package app.player;

import android.os.Bundle;

/** A player controller that shows the ad's icon, updated from the ad's data. */
public interface AdIconUpdater {
    void updateAdIcon(Bundle adMeta);
}
