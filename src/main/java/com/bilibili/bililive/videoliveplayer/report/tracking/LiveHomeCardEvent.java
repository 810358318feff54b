package com.bilibili.bililive.videoliveplayer.report.tracking;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bilibili.bililive.videoliveplayer.ui.live.home.ItemBase;
import com.bilibili.norraria.videoliveplayer.net.beans.LiveAttentionClose;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2;
import com.bilibili.norraria.videoliveplayer.report.tasks.BaseReportTask;
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionItemBase;

/**
 * A show or click of a live card, reported under its event id. Its params, in order: the card's
 * message as encoded JSON, the position (the page's source tag), the source tag (the module) and
 * the section id (a click's id); unset ones go out empty.
 */
public class LiveHomeCardEvent extends BaseReportTask {
    private final String eventId;
    private String message = "";
    private String position = "";
    private String sourceTag = "";
    private String sectionId = "";

    private LiveHomeCardEvent(String eventId) {
        this.eventId = eventId;
    }

    public static LiveHomeCardEvent liveCardClick() {
        return new LiveHomeCardEvent("live_card_click");
    }

    public static LiveHomeCardEvent liveCardShow() {
        return new LiveHomeCardEvent("live_card_show");
    }

    public static LiveHomeCardEvent livePlayShow() {
        return new LiveHomeCardEvent("live_play_show");
    }

    public static LiveHomeCardEvent subareaCardClick() {
        return new LiveHomeCardEvent("live_subarea_card_click");
    }

    public static LiveHomeCardEvent subareaCardShow() {
        return new LiveHomeCardEvent("live_subarea_card_show");
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public String[] getParams() {
        return new String[]{message, position, sourceTag, sectionId};
    }

    public LiveHomeCardEvent fromMessage(Message message) {
        this.message = Uri.encode(JSON.toJSONString(message));
        return this;
    }

    /** A message already encoded by the caller. */
    public LiveHomeCardEvent setEncodedParams(String encodedParams) {
        this.message = encodedParams == null ? "" : encodedParams;
        return this;
    }

    public LiveHomeCardEvent setPosition(String position) {
        this.position = position == null ? "" : position;
        return this;
    }

    public LiveHomeCardEvent setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag == null ? "" : sourceTag;
        return this;
    }

    public LiveHomeCardEvent setSectionId(String sectionId) {
        this.sectionId = sectionId == null ? "" : sectionId;
        return this;
    }

    /** What a card report tells of the card: its page, room, area, module and place. */
    public static class Message {
        public String page;
        public long pk_id;
        public long roomid;
        public long parentareaid;
        public long areaid;
        public int ruler;
        public String cornersign;
        public int list;
        public int refresh;
        public int moduleid;
        public String name;
        public long online;

        /** A home card row: its card and the module and place of its row. */
        public static Message getHomeCardReportMessage(ItemBase item, NorraRiaHomePage.Card card) {
            Message message = fromCard(card);
            message.list = item.getReportPosition();
            NorraRiaHomePage.ModuleInfo info = item.getModuleInfo();
            if (info != null) {
                message.moduleid = info.id;
                message.name = info.title;
            }
            return message;
        }

        /** A card of the hour rank at its 1-based rank. */
        public static Message getHourRankReportMessage(NorraRiaHomePage.ModuleInfo info, NorraRiaHomePage.Card card, int rankPosition) {
            Message message = fromCard(card);
            message.list = rankPosition;
            message.moduleid = info.id;
            message.name = info.title;
            return message;
        }

        /** An activity row of the home: its module and place. */
        public static Message getHomeActivityReportMessage(NorraRiaHomePage.ActivityData data) {
            Message message = new Message();
            message.page = "index";
            message.list = data.reportPosition;
            if (data.moduleInfo != null) {
                message.moduleid = data.moduleInfo.id;
                message.name = data.moduleInfo.title;
            }
            return message;
        }

        /** A room card of an area page (page: the page's tag) at its 1-based place, under its sort. */
        public static Message getAreaReportMessage(String page, int position, NorraRiaV2 room, String sortName) {
            Message message = fromRoom(room);
            message.page = page;
            message.list = position;
            message.name = sortName;
            return message;
        }

        /** A room card of the teenager-mode home at its 1-based place. */
        public static Message getTeenageMessage(NorraRiaV2 room, int position) {
            Message message = fromRoom(room);
            message.page = "teenager";
            message.list = position;
            return message;
        }

        /** A room card of the all-live list at its 1-based place, sorted by heat or not. */
        public static Message getAllLiveReportMessage(NorraRiaV2 room, int position, boolean hot) {
            Message message = fromRoom(room);
            message.page = hot ? "all_hot" : "all_new";
            message.list = position;
            return message;
        }

        /** A live room card of the "my attention" page (page: its tag) at the place its row keeps (mode). */
        public static Message getAttentionReportMessage(String page, AttentionItemBase item, long areaId, long pkId, long roomId, long parentAreaId) {
            Message message = new Message();
            message.page = page;
            message.list = item.getMode();
            message.areaid = areaId;
            message.pk_id = pkId;
            message.roomid = roomId;
            message.parentareaid = parentAreaId;
            return message;
        }

        /** An offline room row of the "my attention" page at its 1-based place. */
        public static Message getAttentionCloseReportMessage(LiveAttentionClose room) {
            Message message = new Message();
            message.page = "myfocus";
            message.list = room.reportPosition;
            message.roomid = room.roomId;
            return message;
        }

        private static Message fromRoom(NorraRiaV2 room) {
            Message message = new Message();
            message.roomid = room.mRoomId;
            message.parentareaid = room.mParentAreaId;
            message.areaid = room.mAreaId;
            message.online = room.mOnline;
            return message;
        }

        private static Message fromCard(NorraRiaHomePage.Card card) {
            Message message = new Message();
            message.page = "index";
            message.pk_id = card.pkId;
            message.roomid = card.roomId;
            message.parentareaid = card.parentAreaId;
            message.areaid = card.areaId;
            message.ruler = card.recommendType;
            message.cornersign = card.pendentRightTop;
            message.online = card.onlineNumber;
            return message;
        }
    }
}
