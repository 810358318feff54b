package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A live API answer (see LiveApiClient): the live home page, its modules listed by kind, each
 * module with its place on the page (module_info.sort) and its cards.
 */
@Keep
public class NorraRiaHomePage {
    @JSONField(name = "interval")
    public int interval;
    @JSONField(name = "is_tianma")
    public int tianMa;
    @JSONField(name = "banner")
    public List<ModuleBanner> banner;
    @JSONField(name = "area_entrance_v2")
    public List<ModuleEntrancesV2> entrancesV2;
    @JSONField(name = "my_idol")
    public List<ModuleAttentions> attentions;
    @JSONField(name = "room_list")
    public List<ModuleRooms> roomList;
    @JSONField(name = "activity_card_v2")
    public List<ModuleActivityV2> activityCardV2;
    @JSONField(name = "activity_card")
    public List<ModuleActivity> activityCard;
    @JSONField(name = "hour_rank")
    public List<ModuleHourRank> hourRank;
    @JSONField(name = "ship_tip")
    public List<ModuleGuardTip> guardTip;

    /** Every module of the page, ordered by its module_info.sort (a stable sort). */
    @JSONField(serialize = false, deserialize = false)
    public List<ModuleUnit> getSortedModuleList() {
        List<ModuleUnit> list = new ArrayList<>();
        addAll(list, banner);
        addAll(list, entrancesV2);
        addAll(list, attentions);
        addAll(list, roomList);
        addAll(list, activityCardV2);
        addAll(list, activityCard);
        addAll(list, hourRank);
        addAll(list, guardTip);
        Collections.sort(list, (a, b) -> Integer.compare(a.moduleInfo.sort, b.moduleInfo.sort));
        return list;
    }

    private static void addAll(List<ModuleUnit> list, List<? extends ModuleUnit> modules) {
        if (modules == null) return;
        for (ModuleUnit module : modules) {
            if (module != null && module.moduleInfo != null) list.add(module);
        }
    }

    public static class ModuleInfo {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "link")
        public String link;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "count")
        public int count;
        @JSONField(name = "sort")
        public int sort;
        @JSONField(name = "is_square")
        public boolean isSquareCard;
    }

    public static class DynamicInfo {
        @JSONField(name = "show_type")
        public int showType;
        @JSONField(name = "attention_page")
        public int attentionPage;
        @JSONField(name = "attention_count")
        public int attentionCount;
        @JSONField(name = "last_live_time")
        public String lastLiveTime = "";
        @JSONField(name = "last_live_user")
        public String lastLiveUser;
        @JSONField(name = "last_live_tag")
        public String lastLiveTag;
        @JSONField(name = "sub_title")
        public String subTitle;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "offline_tags")
        public List<OfflineTag> offlineTags;
    }

    public static class OfflineTag {
        @JSONField(name = "area_name")
        public String areaName;
    }

    /** One module of the page: its info, its cards and whether its show was reported. */
    public static class ModuleUnit {
        /** A module that the page builds before its data comes (LiveHomeAdapter.buildModules) has an empty info. */
        @JSONField(name = "module_info")
        public ModuleInfo moduleInfo = new ModuleInfo();
        @JSONField(name = "list")
        private List<Card> cardList;
        @JSONField(name = "extra_info")
        public DynamicInfo dynamicInfo;
        @JSONField(serialize = false, deserialize = false)
        public boolean hasReport;

        public List<Card> getCardList() {
            return cardList;
        }

        public void setCardList(List<Card> cardList) {
            this.cardList = cardList;
        }
    }

    public static class ModuleBanner extends ModuleUnit {
    }

    public static class ModuleEntrancesV2 extends ModuleUnit {
    }

    public static class ModuleAttentions extends ModuleUnit {
        private int displayCardCount;

        /** How many of the module's cards the list shows. */
        @JSONField(serialize = false, deserialize = false)
        public int getDisplayCardCount() {
            return displayCardCount;
        }

        @JSONField(serialize = false, deserialize = false)
        public void setDisplayCardCount(int displayCardCount) {
            this.displayCardCount = displayCardCount;
        }
    }

    public static class ModuleRooms extends ModuleUnit {
        @JSONField(name = "is_tianma")
        public int tianMa;
    }

    public static class ModuleActivityV2 extends ModuleUnit {
    }

    public static class ModuleActivity extends ModuleUnit {
    }

    public static class ModuleHourRank extends ModuleUnit {
    }

    public static class ModuleGuardTip extends ModuleUnit {
    }

    /** A card of a module: a room, or an activity with its subscription state. */
    public static class Card {
        @JSONField(name = "roomid")
        public long roomId;
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "link")
        public String link;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "face")
        public String anchorFace;
        @JSONField(name = "uname")
        public String anchorName;
        @JSONField(name = "area_v2_name")
        public String areaName;
        @JSONField(name = "official_verify")
        public int officalVerify = -1;
        @JSONField(name = "special_attention")
        public int specialAttention;
        @JSONField(name = "pendent_list")
        public List<NorraRiaPendentBean> pendentList = new ArrayList<>();
        @JSONField(name = "auto_play_url")
        public String autoPlayUrl;
        @JSONField(name = "click_callback")
        public String clickCallback;
        @JSONField(name = "show_callback")
        public String showCallback;
        @JSONField(name = "hide_online")
        public boolean hideOnline;
        @JSONField(name = "rank")
        public int rank;
        @JSONField(name = "tag_type")
        public int tagType;
        @JSONField(name = "pk_id")
        public long pkId;
        @JSONField(name = "area_v2_id")
        public long areaId;
        @JSONField(name = "area_v2_parent_id")
        public long parentAreaId;
        @JSONField(name = "area_v2_parent_name")
        public String parentAreaName;
        @JSONField(name = "recommend_type")
        public int recommendType;
        @JSONField(name = "pendent_ru")
        public String pendentRightTop;
        @JSONField(name = "online")
        public long onlineNumber;
        @JSONField(name = "broadcast_type")
        public int broadcasetType;
        @JSONField(name = "play_url")
        public String playUrl;
        @JSONField(name = "play_url_h265")
        public String playUrlH265;
        @JSONField(name = "data_behavior_id")
        public String dataBehaviorId;
        @JSONField(name = "data_source_id")
        public String dataSourceId;
        @JSONField(name = "current_quality")
        public int currentQuality;
        @JSONField(name = "accept_quality")
        public ArrayList<String> acceptuality;
        @JSONField(name = "current_qn")
        public int mCurrentQN;
        @JSONField(name = "quality_description")
        public ArrayList<LivePlayerInfo.QualityDescription> mQualityDescription;
        @JSONField(name = "session_id")
        public String sessionId;
        @JSONField(name = "aid")
        public long activityAid;
        @JSONField(name = "action_type")
        public int activityType;
        @JSONField(name = "status")
        public int activityStatus;
        @JSONField(name = "button_text")
        public String buttonText;
        @JSONField(name = "activity_pic")
        public String activityLogoUrl;
        @JSONField(name = "start_time")
        public long activityStartTime;
        @JSONField(name = "time_text")
        public String activityTimeText;
        @JSONField(name = "button_link")
        public String activityButtonUrl;
        @JSONField(name = "activity_link")
        public String activityActivityUrl;
        @JSONField(name = "on_live")
        public int activityOnLive;
        @JSONField(name = "activity_card")
        public List<ActivityCard> activityCards;
        @JSONField(name = "activity_room")
        public List<ActivityRoom> activityRooms;
        @JSONField(name = "activity_video")
        public List<ActivityVideo> activityVideos;
        @JSONField(serialize = false, deserialize = false)
        public boolean hasReport;
        @JSONField(serialize = false, deserialize = false)
        private boolean netWorking;

        public long getId() {
            return id;
        }

        public boolean shouldHideOnlineNumber() {
            return hideOnline;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        /** Set while a subscription request for this card runs. */
        public void setNetWorking(boolean netWorking) {
            this.netWorking = netWorking;
        }

        public boolean isNetWorking() {
            return netWorking;
        }

        /** The card's activities (cards, rooms and videos), ordered by their sort. */
        @JSONField(serialize = false, deserialize = false)
        public List<ActivityData> getSortedActivityList() {
            List<ActivityData> list = new ArrayList<>();
            if (activityCards != null) list.addAll(activityCards);
            if (activityRooms != null) list.addAll(activityRooms);
            if (activityVideos != null) list.addAll(activityVideos);
            Collections.sort(list, (a, b) -> Integer.compare(a.sort, b.sort));
            return list;
        }
    }

    /** An activity of an activity card, shown as its own row. */
    public static class ActivityData {
        @JSONField(name = "sort")
        public int sort;
        @JSONField(serialize = false, deserialize = false)
        public int reportPosition;
        @JSONField(serialize = false, deserialize = false)
        public ModuleInfo moduleInfo;

        @JSONField(serialize = false, deserialize = false)
        private boolean hasReport;

        public void injectModule(ModuleInfo moduleInfo) {
            this.moduleInfo = moduleInfo;
        }

        @JSONField(serialize = false, deserialize = false)
        public boolean getHasReport() {
            return hasReport;
        }

        @JSONField(serialize = false, deserialize = false)
        public void setHasReport(boolean hasReport) {
            this.hasReport = hasReport;
        }
    }

    /** A video of an activity. */
    public static class ActivityVideo extends ActivityData {
        @JSONField(name = "aid")
        public long avId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "view")
        public long viewCount;
        @JSONField(name = "danmaku")
        public long danmuku;
        @JSONField(name = "duration")
        public long duration;
    }

    /** A live room of an activity. */
    public static class ActivityRoom extends ActivityData {
        @JSONField(name = "roomid")
        public long roomId;
        @JSONField(name = "uname")
        public String anchorName;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "live_status")
        public int live;
        @JSONField(name = "online")
        public long onlineNumber;
        @JSONField(name = "hide_online")
        public boolean hideOnline;

        public long getRoomId() {
            return roomId;
        }

        public String getAnchorName() {
            return anchorName;
        }

        public String getTitle() {
            return title;
        }

        public String getCover() {
            return cover;
        }

        public int getLive() {
            return live;
        }

        public long getOnlineNumber() {
            return onlineNumber;
        }

        public boolean shouldHideOnlineNumber() {
            return hideOnline;
        }
    }

    /** An activity's banner: its picture and text, and its subscribe button (action 1 subscribe, 2 subscribed). */
    public static class ActivityCard extends ActivityData {
        @JSONField(name = "activity_id")
        public int activityId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "text")
        public String text;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "pic_link")
        public String picLink;
        @JSONField(name = "go_link")
        public String goLink;
        @JSONField(name = "button_text")
        public String buttonText;
        @JSONField(name = "action")
        public int action;

        public int getActivityId() {
            return activityId;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getPic() {
            return pic;
        }

        public String getPicLink() {
            return picLink;
        }

        public String getGoLink() {
            return goLink;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        @JSONField(serialize = false, deserialize = false)
        public int getModuleId() {
            return moduleInfo == null ? 0 : moduleInfo.id;
        }

        @JSONField(serialize = false, deserialize = false)
        public String getModuleName() {
            return moduleInfo == null ? null : moduleInfo.title;
        }
    }
}
