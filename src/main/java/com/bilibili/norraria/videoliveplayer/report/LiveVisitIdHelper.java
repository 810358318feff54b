package com.bilibili.norraria.videoliveplayer.report;

import java.util.UUID;

/**
 * The id of the current live-room visit, which the room's reports carry: a new one when a room
 * opens, dropped when that room closes (empty between visits).
 */
public final class LiveVisitIdHelper {
    private static final LiveVisitIdHelper INSTANCE = new LiveVisitIdHelper();

    private String roomId;
    private String visitId = "";
    /** The business id that the room's web pages and reports carry; nothing here sets one. */
    private String bizAid;

    private LiveVisitIdHelper() {
    }

    public static LiveVisitIdHelper getInstance() {
        return INSTANCE;
    }

    public String getVisitId() {
        return visitId;
    }

    public String getBizAid() {
        return bizAid;
    }

    public void setVisitId(String roomId) {
        this.roomId = roomId;
        visitId = UUID.randomUUID().toString().replace("-", "");
    }

    /** The gift panel closed: the business id that it carried ends with it. */
    public void onGiftPanelHidden() {
        bizAid = null;
    }

    /** Only the room whose visit it is can end it. */
    public void clearVisitId(String roomId) {
        if (roomId != null && roomId.equals(this.roomId)) {
            this.roomId = null;
            visitId = "";
        }
    }
}
