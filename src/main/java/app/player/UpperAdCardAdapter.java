/*
 * Shows at most one upper ad card in a list section by handing view creation to an ad provider
 * that the global Router supplies. setUpperCard stores the card JSON and the video id. getCount5
 * and getItemViewType then ask the router for the card's type, and only types 105 to 111 produce
 * an item. createViewHolder fetches the provider on first use and wraps its holder in
 * UpperAdHolder, which passes the provider's dislike events on to the SelectionListener.
 */
package app.player;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bilibili.lib.router.Router;
import tv.danmaku.bili.ui.video.VideoStateStore;

public class UpperAdCardAdapter extends RenderableSection {

    private SelectionListener dislikeListener;
    private JSONArray upperCardJson;
    /**
     * Fetched lazily by createViewHolder and null until the router returns a provider, so every
     * use checks it first.
     */
    private EventSection adCardProvider;
    private long avid;

    public UpperAdCardAdapter(SelectionListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public static UpperAdCardAdapter create(SelectionListener dislikeListener) {
        return new UpperAdCardAdapter(dislikeListener);
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        RecyclerAdapterBase.ViewHolderBase ret = null;
        switch (viewType) {
            // upper ad card types
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
                if (adCardProvider == null) {
                    // The lookup runs only while the field is null. A null result leaves it null,
                    // and the next ad view type tries the lookup again.
                    adCardProvider = (EventSection) Router.getGlobal().get("action://blank/ad/video_detail/upper_section");
                    // Runs after the assignment so that onEvent sees the provider and passes it
                    // the stored avid. setUpperCard must already have run for the id to be set.
                    onEvent("avid", avid);
                }
                RecyclerAdapterBase.ViewHolderBase innerHolder = null;
                if (adCardProvider != null) {
                    innerHolder = adCardProvider.createViewHolder(parent, viewType);
                }
                // Any other view type, or a provider that returns no holder, leaves ret null.
                if (innerHolder != null) {
                    ret = new UpperAdHolder(this, innerHolder, dislikeListener);
                    ((UpperAdHolder) ret).setAdCard(adCardProvider);
                }
                break;

        }
        return ret;
    }

    @Override
    public Object getItem2(int position) {
        return upperCardJson;
    }

    @Override
    public int getCount5() {
        // Yields 1 only when a card is set and the router reports one of the upper ad types. Each
        // call asks the router again.
        int ret = upperCardJson != null && hasUpperCard() ? 1 : 0;
        // Records the outcome for each video, keyed by the avid as a string. An avid of 0 or less
        // skips the record.
        if (avid > 0) {
            VideoStateStore.getInstance().putFlag(String.valueOf(avid), "has_upper_ad", ret > 0);
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 stands for no card set.
        return upperCardJson == null ? -1 : getCardType(upperCardJson);
    }

    void setUpperCard(long avid, JSONArray upperCard) {
        this.avid = avid;
        this.upperCardJson = upperCard;

    }

    private boolean hasUpperCard() {
        int type = getCardType(upperCardJson);
        return type == 105
                || type == 106
                || type == 107
                || type == 108
                || type == 109
                || type == 110
                || type == 111;
    }

    private int getCardType(JSONArray jsonCard) {
        Bundle b = new Bundle();
        b.putString("cms", JSON.toJSONString(jsonCard));
        // The route receives the whole array as a JSON string under "cms" and is expected to
        // return an Integer type code.
        int type = (Integer) Router.getGlobal().withExtras(b).open("action://ad/upper_card/get_type");
        return type;
    }

    /**
     * Forwards to the provider. Before the provider exists, the event is dropped.
     */
    public void onEvent(String key, Object... args) {
        if (adCardProvider != null) {
            adCardProvider.onEvent(key, args);
        }
    }

    public static class UpperAdHolder extends RecyclerAdapterBase.ViewHolderBase {
        RecyclerAdapterBase.ViewHolderBase innerHolder;

        Section2 owner;

        EventSection adCard;

        String lastJson;

        SelectionListener callback;

        public UpperAdHolder(UpperAdCardAdapter owner, RecyclerAdapterBase.ViewHolderBase holder, SelectionListener callback) {
            super(holder.itemView);
            this.innerHolder = holder;
            this.owner = owner;
            this.callback = callback;
        }

        public void setAdCard(EventSection ad) {
            this.adCard = ad;
        }

        @Override
        public void bindData(Object data) {
            if (data != null) {
                String json = JSON.toJSONString(data);
                // Skips rebinding when the serialized data equals what was last bound, so repeated
                // binds of the same card leave the inner holder untouched.
                if (!TextUtils.equals(lastJson, json)) {
                    innerHolder.bindData(json);
                    lastJson = json;
                }
                if (adCard != null) {
                    // The listener is set again on each bind. A "dislike" event reports the owning
                    // section to the callback.
                    adCard.setListener((eventType, args) -> {
                        if (eventType.equals("dislike") && this.callback != null) {
                            this.callback.onItemChanged(this.owner);
                        }
                    });
                }
            }
        }
    }


}
