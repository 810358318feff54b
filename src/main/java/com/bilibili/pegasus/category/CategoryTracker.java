/*
 * Reports category and subcategory page interactions as analytics events. Each static method fills
 * a fresh EventParams with an event name and the fields that event carries. It then hands the
 * result of toEventParams to InfoEyesManager, always with false as the flag and "000096" as the
 * id. Fields a method leaves unset stay null and still take their slot in the nine-element array.
 * No state is shared between calls, so the methods can be called in any order.
 */
package com.bilibili.pegasus.category;

import android.net.Uri;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class CategoryTracker {

    /**
     * Sets only the category name besides the event name, leaving every other field null.
     */
    public static void trackHomeRankClick(String categoryName) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_rank_click";
        eventParams.categoryName = categoryName;
        // Every method here passes the same false flag and "000096" id, so events from this class
        // differ only in the array contents.
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * param is stored as itemParam with the fixed item type "banner", and like every field except
     * the event name it goes through Uri.encode.
     */
    public static void trackHomeBannerClick(String categoryName, String param) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_banner_click";
        eventParams.categoryName = categoryName;
        eventParams.itemType = "banner";
        eventParams.itemParam = param;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * Has the same shape as the banner click, but with the item type "av".
     */
    public static void trackHomeVideoClick(String categoryName, String param) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_video_click";
        eventParams.categoryName = categoryName;
        eventParams.itemType = "av";
        eventParams.itemParam = param;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * Carries both the category and the subcategory name, with a fixed literal item type and param
     * as itemParam.
     */
    public static void trackHomeVideoCardSubdirectoryClick(String categoryName, String subdirectoryName, String param) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_videocard_subdirectory_click";
        eventParams.categoryName = categoryName;
        eventParams.subdirectoryName = subdirectoryName;
        eventParams.itemType = "二级分区";
        eventParams.itemParam = param;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * Only the event name and the category are set.
     */
    public static void trackHomeRequestTimes(String categoryName) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_request_times";
        eventParams.categoryName = categoryName;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * Sets the card title, card id and tag name together with the category, with no item type or
     * param.
     */
    public static void trackHomeCardRequestTimes(String categoryName, String cardTitle, String cardId, String tagName) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_home_card_request_times";
        eventParams.categoryName = categoryName;
        eventParams.cardTitle = cardTitle;
        eventParams.cardId = cardId;
        eventParams.tagName = tagName;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * This and trackSubdirectorySortClick are the only events that fill sortKey, which lands in
     * slot seven (counting from zero) of the array.
     */
    public static void trackSubdirectoryVideoCardClick(String subdirectoryName, String sortKey, String param) {
        EventParams params = new EventParams();
        params.eventName = "category_subdirectory_videocard_click";
        params.subdirectoryName = subdirectoryName;
        params.itemType = "av";
        params.itemParam = param;
        params.sortKey = sortKey;
        InfoEyesManager.getInstance().report(false, "000096", params.toEventParams());
    }

    public static void trackSubdirectorySortClick(String subdirectoryName, String sortKey) {
        EventParams params = new EventParams();
        params.eventName = "category_subdirectory_sort_click";
        params.subdirectoryName = subdirectoryName;
        params.sortKey = sortKey;
        InfoEyesManager.getInstance().report(false, "000096", params.toEventParams());
    }

    /**
     * Only the subcategory name is sent.
     */
    public static void trackSubdirectoryClick(String subdirectoryName) {
        EventParams params = new EventParams();
        params.eventName = "category_subdirectory_click";
        params.subdirectoryName = subdirectoryName;
        InfoEyesManager.getInstance().report(false, "000096", params.toEventParams());
    }

    public static void trackSubdirectoryRequestTimes(String subdirectoryName) {
        EventParams params = new EventParams();
        params.eventName = "category_subdirectory_request_times";
        params.subdirectoryName = subdirectoryName;
        InfoEyesManager.getInstance().report(false, "000096", params.toEventParams());
    }

    /**
     * The fields are assigned in a different order here, which has no effect because only
     * toEventParams reads them.
     */
    public static void trackSubdirectoryTagExpansionClick(String subdirectoryName) {
        EventParams eventParams = new EventParams();
        eventParams.subdirectoryName = subdirectoryName;
        eventParams.eventName = "category_subdirectory_tag_expansion_click";
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * The parameter order differs from the array order, where tagName comes last; the item type is
     * fixed to "tag".
     */
    public static void trackSubdirectoryTagClick(String categoryName, String subdirectoryName, String itemParam, String tagName) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_subdirectory_tag_click";
        eventParams.categoryName = categoryName;
        eventParams.tagName = tagName;
        eventParams.subdirectoryName = subdirectoryName;
        eventParams.itemType = "tag";
        eventParams.itemParam = itemParam;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * Package-private, unlike the other methods, and the only one whose item type comes from the
     * caller instead of a literal.
     */
    static void trackOperationCardClick(String categoryName, String cardId,
                                        String cardTitle, String itemType,
                                        String itemParam, String tagName) {
        EventParams params = new EventParams();
        params.eventName = "category_operation_card_click";
        params.cardId = cardId;
        params.cardTitle = cardTitle;
        params.itemType = itemType;
        params.categoryName = categoryName;
        params.itemParam = itemParam;
        params.tagName = tagName;
        InfoEyesManager.getInstance().report(false, "000096", params.toEventParams());
    }

    /**
     * Records the same category, subcategory and itemParam as trackHomeVideoCardSubdirectoryClick
     * but without an item type; VideoCardHolder sends both for one tap.
     */
    public static void trackVideoCardSubdirectoryClick(String categoryName, String subdirectoryName, String itemParam) {
        EventParams eventParams = new EventParams();
        eventParams.eventName = "category_videocard_subdirectory_click";
        eventParams.categoryName = categoryName;
        eventParams.subdirectoryName = subdirectoryName;
        eventParams.itemParam = itemParam;
        InfoEyesManager.getInstance().report(false, "000096", eventParams.toEventParams());
    }

    /**
     * A fresh instance is made per event, so values from one report never carry into the next.
     */
    private static class EventParams {
        String eventName;
        String categoryName;
        String subdirectoryName;
        String cardTitle;
        String cardId;
        String itemType;
        String itemParam;
        String sortKey;
        String tagName;

        /**
         * Builds the array in a fixed order: event name, category, subcategory, card title, card
         * id, item type, item param, sort key, tag name. Position is the only thing that
         * identifies each value, so inserting or reordering a field shifts every later slot. All
         * values except the event name are percent-encoded by Uri.encode, so "a b" becomes
         * "a%20b", and a null field stays null.
         */
        String[] toEventParams() {
            return new String[]{
                    eventName, Uri.encode(categoryName), Uri.encode(subdirectoryName), Uri.encode(cardTitle),

                    Uri.encode(cardId), Uri.encode(itemType), Uri.encode(itemParam), Uri.encode(sortKey),

                    Uri.encode(tagName)
            };
        }
    }
}
