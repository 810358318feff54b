/*
 * Binds one history entry into a list row and opens that room when the row is tapped. bindItem
 * fills the views and stores the entry as the view's tag; onClick reads it back, ignores the room
 * being watched, adds a jump-source parameter to the entry's uri and opens it. The landscape flag
 * picks the row layout and white title text.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem;
import com.bilibili.norraria.videoliveplayer.ui.live.DurationFormatter;
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3;
import com.bilibili.lib.image.ImageLoader;

import java.util.Calendar;
import java.util.Date;

import tv.danmaku.android.log.BLog;

public class HistoryViewHolder2 extends RecyclerAdapterBase.ViewHolderBase implements View.OnClickListener {

    ImageView coverImage;
    TextView titleView;
    TextView nameView;
    TextView playTimeView;
    TextView labelView;
    TextView statusView;

    /**
     * The room currently open; taps on an entry for this room do nothing, and a value of 0 or less
     * turns that check off.
     */
    int currentRoomId;
    /**
     * Start of the current year in epoch milliseconds; 0 means it has not been computed yet.
     */
    long yearStartMillis;
    boolean fromLiveRoom = false;

    public HistoryViewHolder2(View view, int currentRoomId, boolean landscape, boolean fromLiveRoom) {
        super(view);

        this.currentRoomId = currentRoomId;
        this.fromLiveRoom = fromLiveRoom;
        coverImage = view.findViewById(ResourceIds.Id.cover);
        titleView = view.findViewById(ResourceIds.Id.title);
        nameView = view.findViewById(ResourceIds.Id.name);
        playTimeView = view.findViewById(ResourceIds.Id.play_time);
        labelView = view.findViewById(ResourceIds.Id.label);
        statusView = view.findViewById(ResourceIds.Id.status);
        if (landscape) {
            titleView.setTextColor(view.getResources().getColor(ResourceIds.Color2.white));
        }
        view.setOnClickListener(this);
    }

    public static HistoryViewHolder2 create(ViewGroup parent, int currentRoomId, boolean landscape, boolean fromLiveRoom) {
        if(landscape) {
            return new HistoryViewHolder2(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.Layout2.bili_live_list_item_landscape_history, parent, false), currentRoomId, landscape, fromLiveRoom);
        }else {
            return new HistoryViewHolder2(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.Layout2.bili_live_list_item_history, parent, false), currentRoomId, landscape, fromLiveRoom);
        }
    }

    @Override
    public void bindData(Object data) {
        // Anything that is not a NorraRiaHistoryItem (the section header title, for example)
        // leaves the row unchanged.
        if (data != null && data instanceof NorraRiaHistoryItem) {
            bindItem((NorraRiaHistoryItem) data);
        }
    }

    private void bindItem(NorraRiaHistoryItem item) {
        ImageLoader.getInstance().loadImage(item.cover, coverImage);
        titleView.setText(item.title);
        // Rows are reused, so the name view is explicitly shown again when a later item has a
        // name.
        if (TextUtils.isEmpty(item.name)) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(item.name);
        }
        playTimeView.setText(formatViewTime(item));
        labelView.setText(item.tagName);
        // liveStatus 0 shows the not-live status with a dark background; any other value shows the
        // live status with a pink one.
        if (item.liveStatus == 0) {
            statusView.setText(ResourceIds.LiveStringIds.live_status_unplay);
            statusView.setBackgroundResource(ResourceIds.Drawable2.shape_live_roundrect_black_alpha40);
        } else {
            statusView.setText(ResourceIds.LiveStringIds.live_status_online);
            statusView.setBackgroundResource(ResourceIds.Drawable2.shape_roundrect_pink);
        }
        // onClick reads this tag, so a tap on a row always targets the last item bound to it.
        itemView.setTag(ResourceIds.Id.tag, item);
    }

    protected String formatViewTime(@NonNull NorraRiaHistoryItem item) {
        StringBuilder builder = new StringBuilder();
        // viewAt is in seconds; each branch multiplies it by 1000 to get milliseconds.
        long view = item.viewAt;
        // dateType 0 shows the time only, 1 adds the localized yesterday string before the time,
        // and 2, 3 or any other value show a date through formatDisplayTime.
        switch (item.dateType) {
            case 0: {
                builder.append(DurationFormatter.formatTime(new Date(view * 1000)));
                break;
            }
            case 1: {
                builder.append(AppHolder.getApplication().getString(ResourceIds.LiveStringIds.live_history_yesterday)).append(" ");
                builder.append(DurationFormatter.formatTime(new Date(view * 1000)));
                break;
            }
            case 2:
            case 3:
            default: {
                builder.append(formatDisplayTime(view * 1000));
                break;
            }
        }
        return builder.toString();
    }



    // The start of the current year is computed once and cached.
    private String formatDisplayTime(long time) {
        // A Calendar that is cleared and then given only the year yields midnight on January 1 of
        // that year in the default time zone.
        if (yearStartMillis == 0) {
            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(System.currentTimeMillis());
            int year = current.get(Calendar.YEAR);
            current.clear();
            current.set(Calendar.YEAR, year);
            yearStartMillis = current.getTimeInMillis();
        }

        // Times from this year omit the year; earlier times include it.
        return time >= yearStartMillis ? DurationFormatter.formatDateInYear(time) : DurationFormatter.formatDateWithYear(time);
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getContext() != null) {
            Object tag = v.getTag(ResourceIds.Id.tag);
            if (tag != null && tag instanceof NorraRiaHistoryItem) {
                NorraRiaHistoryItem item = (NorraRiaHistoryItem) tag;
                if ((item.roomId != null) && (currentRoomId > 0) && (item.roomId.oid == currentRoomId)) {
                    return;
                }

                if (!TextUtils.isEmpty(item.uri)) {
                    try {
                        String jumpFrom;
                        // The jump-source value depends on whether the list was opened from a live
                        // room.
                        if(fromLiveRoom) {
                            jumpFrom = "extra_jump_from=28002";
                        }else {
                            jumpFrom = "extra_jump_from=22000";
                        }
                        String uri = item.uri;
                        // An existing extra_jump_from is kept; otherwise the parameter is added
                        // with & when the uri already has a query, so room?a=1 becomes
                        // room?a=1&extra_jump_from=22000, and with ? when it has none.
                        if(!uri.contains("extra_jump_from")){
                            if(uri.contains("?")){
                                uri += "&" + jumpFrom;
                            }else {
                                uri += "?" + jumpFrom;
                            }
                        }
                        LiveRoomRoutes.openUriInApp(v.getContext(), uri);
                        // When the row sits in a live room activity, that activity is finished
                        // after the new room is opened.
                        Context context = itemView.getContext();
                        if(context instanceof LiveRoomActivityV3) {
                            ((LiveRoomActivityV3) context).finish();
                        }
                    } catch (Exception e) {
                        // Any failure while building or opening the uri is logged, and the tap is
                        // dropped.
                        BLog.e(HistoryViewHolder2.class.getSimpleName(), "history jump uri parsing error!");
                    }
                }
            }
        }
    }
}
