package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

/**
 * A live API answer (see LiveApiClient): the room admin that was added or removed; whether the user
 * is an admin now is set by who asked (the streamer's user card).
 */
@Keep
public class NorraRiaRoomAdminInfo {
    private boolean admin;

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }
}
