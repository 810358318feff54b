/*
 * Backs a RecyclerView of background-music rows mixed with four kinds of special rows: a
 * search-more entry, a favorites separator, a category header and a category grid. The row kind is
 * chosen from the runtime class of each Bgm item. Song rows expand on tap into a selected state
 * with a submit button, a play/pause icon and a track strip whose draggable handle reports a start
 * time to the progress listener. Selection lives in three shared fields, selectedPosition,
 * selectedSid and playing; click handlers change them and each rebind reads them back, so code
 * that moves them must follow with a notify call. Removal, favoriting and submit report through
 * the listeners given to the setters, and setBgms swaps the whole list and drops the selection.
 */
package com.bilibili.studio.videoeditor.bgm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.player.AudioPlayer;
import app.player.BgmActionListener;
import app.player.BgmCategoryAdapter;
import app.player.CommonReportParams;
import app.player.DensityUtils3;
import app.player.EditUtils;
import app.player.FavBgmManager;
import app.player.OnBgmClickListener;
import app.player.RequestParams;
import app.player.TextPlaceholders;
import app.player.TimeFormatter;
import app.player.ToastUtils;
import app.player.TrackDecorUtils;

import com.bilibili.lib.image.ImageLoader;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.EditBgmTabList;
import com.bilibili.studio.videoeditor.bgm.bgmlist.model.EditBgmTabSep;
import com.bilibili.studio.videoeditor.bgm.favorite.model.EditBgmFavSep;
import com.bilibili.studio.videoeditor.bgm.favorite.net.FavoriteApi;
import com.bilibili.studio.videoeditor.help.widget.OverlayHandlerTouchView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgmListAdapter extends RecyclerView.Adapter<BgmListAdapter.BaseViewHolder> {

    private final int defaultViewType = 1;
    private ArrayList<Bgm> bgms;
    /**
     * Adapter index of the expanded song row, or -1 when none; click lambdas compare it with the
     * position captured when their row was bound.
     */
    private int selectedPosition = -1;//选中的位置
    private boolean cooperateEnabled;
    /**
     * Last time sent by the track handle on touch release, appended as bgm_point to the cooperate
     * link; one value for the whole adapter, not kept per song.
     */
    private long cooperatePoint;//商单跳转锚点
    //点击的歌曲ID
    private long selectedSid = -1;
    /**
     * True while the expanded row shows the play icon, which pairs with the player being paused:
     * togglePlay pauses when it flips this to true, and resumePlaying sets it false before
     * resuming.
     */
    private boolean playing = true;
    private final int msPerSecond = 1000;

    private OnDataChangedListener dataChangedListener;

    private BgmActionListener favoriteListener;
    private OnBgmActionListener bgmClickListener;
    private OnSearchMoreListener searchMoreListener;
    /**
     * Shared by category header rows and handed to each category grid holder when it is bound.
     */
    private OnBgmClickListener tabClickListener;

    /**
     * Receives the time picked on the track strip when a real or synthesized touch is released or
     * cancelled.
     */
    private OverlayHandlerTouchView.TimeListener progressListener;

    /**
     * Sent along with each favorite-click report.
     */
    private String searchKeyword = "";//搜索关键词

    private int sourceId;//入口

    /**
     * Compared with 4097: in that mode delete icons may show for bgmType 2, and the favorite state
     * is not refreshed from FavBgmManager.
     */
    private int sourceType;//来源

    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Collapses every row and rebinds the whole list. Because selectedSid becomes -1, the next tap
     * on a song counts as a song switch in selectBgm.
     */
    public void clearSelection() {
        playing = true;
        selectedSid = -1;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Compares with the last selected song id, which clearSelection and setBgms reset to -1.
     */
    public boolean isSelected(long sid) {
        return selectedSid == sid;
    }

    /**
     * False both when nothing is selected and when the stored index is past the end after the list
     * shrank.
     */
    public boolean hasValidSelection() {
        return selectedPosition > -1 && selectedPosition < getItemCount();
    }

    public void setTabClickListener(OnBgmClickListener listener) {
        tabClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return bgms == null ? 0 : bgms.size();
    }

    @NonNull
    public BaseViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int type) {
        if (type == 1) {
            return new SearchMoreViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(EditorResources.Layout.bili_app_list_item_upper_bgm_search_more, viewGroup, false));
        } else if (type == 2) {
            return new FavSepViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(EditorResources.Layout.layout_editor_fav_bgm_sep, viewGroup, false));
        } else if (type == 3) {
            return new TabSepViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(EditorResources.Layout.layout_bili_editor_bgm_list_tab_sep_view_holder, viewGroup, false));
        } else if(type == 4) {
            return new TabListViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(EditorResources.Layout.layout_bili_editor_tab_list_view_holder, viewGroup, false));
        }
        return new BgmViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(EditorResources.Layout.bili_app_list_item_upper_bgm, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position) {
        // The instanceof checks decide the code in this order; a plain Bgm, or an empty list,
        // falls through to 0, the song row.
        if (!EditUtils.isListEmpty(bgms)) {
            Bgm bgm = bgms.get(position);
            if (bgm instanceof BGMSearchRecommend) {
                return 1;
            } else if (bgm instanceof EditBgmFavSep) {
                return 2;
            } else if (bgm instanceof EditBgmTabSep) {
                return 3;
            } else if (bgm instanceof EditBgmTabList) {
                return 4;
            }
        }
        return 0;
    }

    /**
     * Binds every row kind. Special rows return early, and a song row is fully reset each time
     * because holders are recycled between songs and between the selected and collapsed looks. All
     * click lambdas capture this call's position, so later index shifts need a rebind, which
     * removeBgm issues.
     */
    public void bindBgmViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        final Bgm bgm = bgms.get(position);

        boolean bindSpecial = bindSpecialItem(viewHolder, bgm);
        if (bindSpecial) {
            return;
        }

        // File.separator characters in the title become '&'. This rewrites bgm.name on the shared
        // item, so the change persists for later binds and for listeners.
        if (!TextUtils.isEmpty(bgm.name)) {
            bgm.name = bgm.name.replaceAll(File.separator, "&");
        }

        BgmViewHolder bgmViewHolder = (BgmViewHolder) viewHolder;
        bgmViewHolder.titleText.setText(bgm.name);
        // The tag remembers the loaded URL, so rebinding the same cover skips a reload; a blank
        // cover leaves the previous image and tag as they were.
        if (!TextUtils.isEmpty(bgm.cover) && !bgm.cover.equals(bgmViewHolder.coverImage.getTag())) {
            bgmViewHolder.coverImage.setTag(bgm.cover);
            ImageLoader.getInstance().loadImage(bgm.cover, bgmViewHolder.coverImage);
        }
        bgmViewHolder.musiciansText.setText(bgm.musicians);
        // Duration is scaled by msPerSecond before formatting, so 185 becomes 185000.
        bgmViewHolder.totalTimeText.setText(TimeFormatter.formatDuration(bgm.duration * msPerSecond));

        int deleteVisibility = View.GONE;
        if (sourceType == 4097) {
            deleteVisibility = bgm.getBgmType() == 2 ? View.VISIBLE : View.GONE;
        }
        bgmViewHolder.deleteImage.setVisibility(deleteVisibility);
        // Starts from the collapsed look; the selected branch further down turns these views back
        // on.
        bgmViewHolder.playStatusImage.setVisibility(View.INVISIBLE);
        bgmViewHolder.trackLayout.setVisibility(View.GONE);

        bindTags(bgmViewHolder, bgm);

        // Tapping the expanded row collapses it and tells the listener with playStatus true and
        // sidChange measured against selectedSid. Tapping any other row selects it.
        bgmViewHolder.itemView.setOnClickListener(v -> {
            if (selectedPosition == position) {
                if (bgmClickListener != null) {
                    boolean sidChange = bgm.sid != selectedSid;
                    playing = true;
                    // Guards the list lookup in case the stored index no longer fits the list.
                    if (selectedPosition < bgms.size() && selectedPosition >= 0) {
                        bgmClickListener.onBgmSelected(bgms.get(selectedPosition)
                                , selectedPosition, true,
                                sidChange, false);
                    }
                }
                selectedPosition = -1;
                notifyItemChanged(position);
            } else {
                selectBgm(bgmViewHolder, position, bgm);
            }
        });

        // Cover taps select the row, or on the already expanded row flip between play and pause.
        bgmViewHolder.coverImage.setOnClickListener(v -> togglePlay(bgmViewHolder, position));

        bgmViewHolder.deleteImage.setOnClickListener(v -> removeBgm(v, bgm, position));

        // Submit hands the expanded song to onBgmClick, then clearSelection collapses all rows.
        bgmViewHolder.submitButton.setOnClickListener(v -> {
            if (bgmClickListener != null && selectedPosition != -1) {
                bgmClickListener.onBgmClick(bgms.get(selectedPosition), selectedPosition);
                clearSelection();
            }
        });
        // Outside sourceType 4097 the fav flag is refreshed from FavBgmManager before the heart
        // button reads it below.
        if (sourceType != 4097) {
            FavBgmManager.getInstance().updateFavState(bgm);
        }
        bgmViewHolder.favContainer.setOnClickListener(v -> toggleFavorite(bgmViewHolder, bgm));

        // Installed on every bind, so the touch listener's cached geometry is measured afresh for
        // each newly bound song.
        setupTouchOverlay(bgmViewHolder, position);

        // Selected look: submit button, track strip and status icon shown; the icon shows play
        // while playing is true and pause otherwise.
        if (position == selectedPosition) {
            bgmViewHolder.submitButton.setVisibility(View.VISIBLE);
            bgmViewHolder.rootLayout.setSelected(true);
            bgmViewHolder.favButton.setSelected(bgm.fav == 1);
            bgmViewHolder.itemView.setBackgroundResource(
                    EditorResources.Drawable.bg_bgm_list_item_select);
            bgmViewHolder.trackLayout.setVisibility(View.VISIBLE);
            bgmViewHolder.playStatusImage.setVisibility(View.VISIBLE);
            bgmViewHolder.playStatusImage.setImageResource(playing ? EditorResources.Drawable.ic_upper_bgm_play
                    : EditorResources.Drawable.ic_upper_bgm_pause);
        } else {
            bgmViewHolder.submitButton.setVisibility(View.GONE);
            bgmViewHolder.rootLayout.setSelected(false);
            bgmViewHolder.favButton.setSelected(bgm.fav == 1);
            bgmViewHolder.itemView.setBackgroundResource(
                    EditorResources.Drawable.bg_bgm_list_item_normal);
            bgmViewHolder.trackLayout.setVisibility(View.GONE);
            bgmViewHolder.playStatusImage.setVisibility(View.INVISIBLE);
        }

        setupSeekBar(bgmViewHolder, bgm);

        // Cooperate details show only when the feature is on, the song has cooperate equal to 1,
        // and this row is the selected one.
        bgmViewHolder.musicDetailsLayout.setVisibility(!cooperateEnabled || bgm.cooperate != 1
                || position != selectedPosition ? View.GONE : View.VISIBLE);//商单商品
        // The link carries the song id and the last track time in cooperatePoint; for sid 42 and
        // point 60000 it ends with ?bgm_id=42&bgm_point=60000.
        bgmViewHolder.musicDetailsLayout.setOnClickListener(v -> RequestParams.openUri(v.getContext(), TextUtils.concat(bgm.cooperate_url, "?bgm_id=", String.valueOf(bgm.sid), "&bgm_point=", String.valueOf(cooperatePoint)).toString()));
    }

    /**
     * Shows either the track strip or a plain 0 to 100 seek bar, depending on isEditable. It runs
     * after setupTouchOverlay, so clearing the overlay listener in the seek-bar branch undoes that
     * setup and leaves the bar as the only time control.
     */
    private void setupSeekBar(BgmViewHolder bgmViewHolder, Bgm bgm) {
        boolean editable = isEditable();
        if (editable) {
            bgmViewHolder.seekbarContainer.setVisibility(View.GONE);
            bgmViewHolder.trackContainer.setVisibility(View.VISIBLE);
        } else {
            bgmViewHolder.seekbarContainer.setVisibility(View.VISIBLE);
            bgmViewHolder.trackContainer.setVisibility(View.GONE);
            bgmViewHolder.seekBar.setMax(100);
            bgmViewHolder.currentTimeText.setText("00:00");
            bgmViewHolder.overlayTouchView.setOnTouchListener(null);

            bgmViewHolder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress maps to a share of the song: 50 with duration 180 gives 0.5 * 180 =
                    // 90. That is truncated to a whole value before scaling, giving 90000.
                    float i = progress * 1.0f / 100;
                    long time = (long) (i * bgm.duration) * msPerSecond;
                    bgmViewHolder.currentTimeText.setText(TimeFormatter.formatDuration(time));

                    if (progressListener != null) {
                        progressListener.onTime(time);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
    }

    /**
     * Returns true when the item is one of the four special kinds, so bindBgmViewHolder stops
     * there. Each cast matches because getItemViewType picked the holder with the same instanceof
     * checks.
     */
    private boolean bindSpecialItem(BaseViewHolder viewHolder, Bgm bgm) {

        if (bgm instanceof BGMSearchRecommend) {
            SearchMoreViewHolder searchMoreViewHolder = (SearchMoreViewHolder) viewHolder;
            searchMoreViewHolder.feedbackText.setOnClickListener(v -> {
                if (searchMoreListener != null) {
                    searchMoreListener.onSearchMoreClick();
                }
            });
            return true;
        } else if (bgm instanceof EditBgmFavSep) {
            FavSepViewHolder favSepViewHolder = (FavSepViewHolder) viewHolder;
            // Status 0 shows the empty-favorites hint instead of the separator line and the
            // listened heading.
            if (((EditBgmFavSep) bgm).getStatus() == 0) {
                favSepViewHolder.sepLine.setVisibility(View.GONE);
                favSepViewHolder.listenedText.setVisibility(View.GONE);
                favSepViewHolder.emptyFavText.setVisibility(View.VISIBLE);
            } else {
                favSepViewHolder.sepLine.setVisibility(View.VISIBLE);
                favSepViewHolder.listenedText.setVisibility(View.VISIBLE);
                favSepViewHolder.emptyFavText.setVisibility(View.GONE);
            }
            return true;
        } else if (bgm instanceof EditBgmTabSep) {
            TabSepViewHolder tabSepViewHolder = (TabSepViewHolder) viewHolder;
            tabSepViewHolder.tabSepName.setText(((EditBgmTabSep) bgm).getTabName());
            tabSepViewHolder.moreLayout.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onClick(((EditBgmTabSep) bgm).getBgmTab());
                }
            });
            return true;
        } else if (bgm instanceof EditBgmTabList) {
            TabListViewHolder tabListViewHolder = (TabListViewHolder) viewHolder;
            // The grid holder gets the adapter's current tab listener on each bind, so a listener
            // set later takes effect only after the next rebind.
            tabListViewHolder.setTabs(((EditBgmTabList) bgm).getBgmTabList());
            tabListViewHolder.setTabClickListener(tabClickListener);
            return true;
        }
        return false;
    }

    /**
     * List.remove(Object) matches by equals, and nothing happens when the item is already gone. On
     * success it reports the deletion, unmarks the song as listened, keeps selectedPosition on the
     * same song when an earlier row vanished, and rebinds from the removed index so captured
     * positions are refreshed.
     */
    private void removeBgm(View v, Bgm bgm, int position) {
        boolean remove = bgms.remove(bgm);
        if (remove) {
            CommonReportParams.reportListenedMusicDelete(bgm.sid);
            BgmListenedStore.getInstance().unmarkListened(v.getContext(), String.valueOf(bgm.sid));
            // Example: with row 5 selected, removing row 2 moves the selection to 4.
            if (position < selectedPosition) {
                selectedPosition--;
            }
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, bgms.size());
            if (dataChangedListener != null) {
                dataChangedListener.onDataChanged(bgms);
            }
            // For bgmType 2 the favorite listener is also asked to refresh.
            if (bgm.getBgmType() == 2) {
                if (favoriteListener != null) {
                    //刷新收藏列表
                    favoriteListener.onRefresh();
                }
            }
        }
    }

    /**
     * On a collapsed row this goes through the row's own click handler, so selection logic stays
     * in one place. On the expanded row it flips playing, pauses the player when the flag becomes
     * true and resumes when it becomes false, then redraws only this row's icon.
     */
    private void togglePlay(BgmViewHolder bgmViewHolder, int position) {
        if (selectedPosition != position) {
            //选中
            bgmViewHolder.itemView.callOnClick();
        } else {
            playing = !playing;
            if (playing) {
                AudioPlayer.getInstance().pause();
            } else {
                AudioPlayer.getInstance().resume();
            }
            bgmViewHolder.playStatusImage.setImageResource(playing ? EditorResources.Drawable.ic_upper_bgm_play : EditorResources.Drawable.ic_upper_bgm_pause);
        }
    }

    /**
     * Sends the state from before the request to FavoriteApi and flips bgm.fav and the heart only
     * when the callback reports code 0. A non-zero code shows the server message, and the failure
     * toast wording depends on whether the song was being added or removed.
     */
    private void toggleFavorite(BgmViewHolder bgmViewHolder, Bgm bgm) {
        int previousFavState = bgm.fav;
        CommonReportParams.reportMusicCollectClick(bgm, searchKeyword);

        FavoriteApi.changeFavState(bgm.sid, previousFavState, new FavoriteApi.FavoriteCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 0) {
                    if (previousFavState == 0) {
                        bgmViewHolder.favButton.setSelected(true);
                        bgm.fav = 1;
                        ToastUtils.showShort(bgmViewHolder.itemView.getContext(), EditorResources.Str.video_editor_bgm_fav_success);
                    } else {
                        bgmViewHolder.favButton.setSelected(false);
                        bgm.fav = 0;
                        ToastUtils.showShort(bgmViewHolder.itemView.getContext(), EditorResources.Str.video_editor_bgm_fav_cancel);
                    }
                    if (favoriteListener != null) {
                        favoriteListener.onFavChanged(bgm);
                    }
                } else {
                    ToastUtils.showShort(bgmViewHolder.itemView.getContext(), message);
                }
            }

            @Override
            public void onFailure() {
                if (previousFavState == 1) {
                    ToastUtils.showShort(bgmViewHolder.itemView.getContext(), EditorResources.Str.video_editor_bgm_fail_cancel_fav);
                } else {
                    ToastUtils.showShort(bgmViewHolder.itemView.getContext(), EditorResources.Str.video_editor_bgm_fail_fav);
                }
            }
        });
    }

    /**
     * Expands the tapped row in place without a rebind, updates the selection fields, informs the
     * listener and rebinds only the row that was expanded before.
     */
    private void selectBgm(BgmViewHolder bgmViewHolder, int position, Bgm bgm) {

        if (bgm != null) {
            long sid = bgm.sid;

            boolean switchBgm = sid != selectedSid;
            // Switching songs always yields false, meaning audio running with the pause icon.
            // Re-selecting the same song flips the flag: true becomes false and false becomes
            // true.
            playing = !(switchBgm || playing);
            selectedSid = sid;

            int prevSelectedPosition = selectedPosition;
            selectedPosition = position;


            bgmViewHolder.deleteImage.setVisibility(View.GONE);
            bgmViewHolder.trackLayout.setVisibility(View.VISIBLE);
            bgmViewHolder.submitButton.setVisibility(View.VISIBLE);
            bgmViewHolder.playStatusImage.setVisibility(View.VISIBLE);
            bgmViewHolder.rootLayout.setSelected(true);
            bgmViewHolder.favButton.setSelected(bgm.fav == 1);
            bgmViewHolder.itemView.setBackgroundResource(
                    EditorResources.Drawable.bg_bgm_list_item_select);
            bgmViewHolder.musicDetailsLayout.setVisibility(!cooperateEnabled || bgm.cooperate != 1 ? View.GONE : View.VISIBLE);//商单商品

            // A song switch already forces playing to false, so this shows pause exactly when
            // playing is false.
            if (switchBgm || !playing) {
                bgmViewHolder.playStatusImage.setImageResource(EditorResources.Drawable.ic_upper_bgm_pause);
            } else {
                bgmViewHolder.playStatusImage.setImageResource(EditorResources.Drawable.ic_upper_bgm_play);
            }

            // Moves the handle to the song's recommend_point, with the duration scaled by
            // msPerSecond.
            if (prevSelectedPosition != position) {
                postOverlayPosition(bgmViewHolder, bgms.get(position).recommend_point, bgms.get(position).duration * msPerSecond);
            }

            if (bgmClickListener != null) {
                bgmClickListener.onBgmSelected(bgms.get(selectedPosition), selectedPosition, playing, switchBgm, false);
            }

            // The old row is rebound to collapse it; the new row was styled directly above.
            if (prevSelectedPosition != -1 && prevSelectedPosition != position) {
                notifyItemChanged(prevSelectedPosition);
            }
        }
    }

    /**
     * Turns a point in the song into a window x and feeds a synthetic DOWN then UP pair to the
     * overlay view. The touch listener then places the handle, updates the time label and reports
     * the time just as for a real tap. Posting waits for layout so the widths read here are
     * measured.
     */
    private void postOverlayPosition(BgmViewHolder bgmViewHolder, long us, long duration) {
        bgmViewHolder.trackLayout.post(() -> {
            float rawX;
            // A zero point sends x 0, which the listener clamps to a left margin of 0.
            if (us == 0) {
                rawX = 0;
            } else {
                int padding = (int) DensityUtils3
                        .dpToPx(bgmViewHolder.overlayTouchView.getContext(), 2);
                int totalLength = bgmViewHolder.overlayTouchView.getWidth() -
                        bgmViewHolder.overlayHandler.getWidth() - padding;
                long point = us;
                // Clamped to no later than 1000 before the end and no earlier than zero; with
                // duration 180000, a point of 200000 becomes 179000.
                if (point >= duration - 1000) {
                    point = duration - 1000;
                }

                if (point < 0) {
                    point = 0;
                }

                int[] location = new int[2];
                bgmViewHolder.overlayTouchView.getLocationInWindow(location);
                // Example: a 600 px view, a 20 px handle and 4 px padding leave 576. Point 60000
                // of 180000 gives 192, plus the view's window x and half the handle width. The
                // listener subtracts both again, so the handle margin lands at 192.
                float ratio = 1.0f * totalLength / duration;
                rawX = Math.round(point * ratio + location[0] + bgmViewHolder.overlayHandler.getWidth() / 2);
            }
            MotionEvent transitionMotionEvent = MotionEvent.obtain(0, 0,
                    MotionEvent.ACTION_DOWN, rawX, 0, 0);
            bgmViewHolder.overlayTouchView.dispatchTouchEvent(transitionMotionEvent);
            MotionEvent transitionMotionEvent1 = MotionEvent.obtain(0, 0,
                    MotionEvent.ACTION_UP, rawX, 0, 0);
            bgmViewHolder.overlayTouchView.dispatchTouchEvent(transitionMotionEvent1);
        });

    }

    /**
     * Lets a finger drag the handle along the track. Each event moves the handle under the finger,
     * converts its margin to a time and positions the time label; release or cancel hands that
     * time to progressListener and cooperatePoint.
     */
    private void setupTouchOverlay(BgmViewHolder bgmViewHolder, int position) {
        final Bgm bgm = bgms.get(position);

        // The track strip swallows clicks so taps there do not reach the row's own click listener.
        bgmViewHolder.trackLayout.setOnClickListener(v -> {
            //empty listener that block click action
        });
        bgmViewHolder.overlayTouchView.setOnTouchListener(new View.OnTouchListener() {
            int[] location;
            private int trackWidth;
            private int timeThreshold;
            private int pixelsPerSecond;
            LinearLayout.LayoutParams overlayLayoutParams = (LinearLayout.LayoutParams) bgmViewHolder.overlayHandler.getLayoutParams();
            LinearLayout.LayoutParams textLayoutParams = (LinearLayout.LayoutParams) bgmViewHolder.currentTimeText.getLayoutParams();
            int rightDp = (int) DensityUtils3
                    .dpToPx(bgmViewHolder.overlayTouchView.getContext(), 2);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long us = 0L;
                // Geometry is measured on the first event, once the view is laid out, then cached
                // for the life of this listener.
                if (location == null) {
                    location = new int[2];
                    bgmViewHolder.overlayTouchView.getLocationInWindow(location);
                    // Usable width excludes the handle and a 2 dp right inset.
                    trackWidth = bgmViewHolder.overlayTouchView.getWidth() - bgmViewHolder.overlayHandler.getWidth() - rightDp;
                    if (bgm.duration != 0) {
                        // Pixels for one unit of duration; it stays 0 when the duration is 0.
                        // Example: 576 px over 180 gives 576 / 180000 * 1000 = 3.2, cast to 3.
                        pixelsPerSecond = (int) (trackWidth * 1.0f / (bgm.duration * msPerSecond) * 1000);
                    }
                    String curTime = bgmViewHolder.totalTimeText.getText().toString();
                    float width = bgmViewHolder.totalTimeText.getPaint().measureText(curTime);
                    // The running time label is hidden past this x so it does not run into the
                    // total time text; twice that text's measured width is kept clear.
                    timeThreshold = (int) (trackWidth - width * 2);
                }

                // Centers the handle on the finger. The clamp keeps it between 0 and one unit's
                // worth of pixels before the track end.
                overlayLayoutParams.leftMargin = (int) event.getRawX() - location[0] - bgmViewHolder.overlayHandler.getWidth() / 2;
                // 控制不超出左右限制
                if (overlayLayoutParams.leftMargin < 0) {
                    overlayLayoutParams.leftMargin = 0;
                } else if (overlayLayoutParams.leftMargin > trackWidth - pixelsPerSecond) {
                    overlayLayoutParams.leftMargin = trackWidth - pixelsPerSecond;
                }
                bgmViewHolder.overlayHandler.setLayoutParams(overlayLayoutParams);

                if (trackWidth != 0) {
                    // Example: margin 192 on a 576 track with duration 180 gives round(0.333 *
                    // 180) = 60, then 60000.
                    us = Math.round((overlayLayoutParams.leftMargin * 1.0f / trackWidth) * (bgm.duration)) * 1000L;
                    bgmViewHolder.currentTimeText.setText(TimeFormatter.formatDuration(us));
                    textLayoutParams.leftMargin = overlayLayoutParams.leftMargin + bgmViewHolder.overlayHandler.getWidth() / 2;
                    bgmViewHolder.currentTimeText.setLayoutParams(textLayoutParams);

                    if (textLayoutParams.leftMargin > timeThreshold) {
                        bgmViewHolder.currentTimeText.setVisibility(View.GONE);
                    } else {
                        bgmViewHolder.currentTimeText.setVisibility(View.VISIBLE);
                    }
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (progressListener != null) {
                            // Only release or cancel reports the time, and only when
                            // progressListener is set; cooperatePoint is updated inside the same
                            // check.
                            cooperatePoint = us;
                            progressListener.onTime(us);
                        }
                        break;
                    default:
                        break;
                }
                bgmViewHolder.musicTrackImage.setVisibility(View.VISIBLE);
                bgmViewHolder.overlayTouchView.setVisibility(View.VISIBLE);
                // Returning true consumes the gesture, so the later MOVE and UP events keep coming
                // to this listener.
                return true;
            }
        });
    }

    /**
     * Fills the four tag buttons in order from bgm.tags. A button with no matching tag gets an
     * empty string and is hidden; otherwise it shows the result of dashIfEmpty, and is hidden only
     * if that result is empty.
     */
    private void bindTags(BgmViewHolder bgmViewHolder, Bgm bgm) {
        for (int i = 0; i < bgmViewHolder.tagButtons.size(); i++) {
            Button button = bgmViewHolder.tagButtons.get(i);
            String sb = "";
            if (bgm.tags != null && bgm.tags.length >= i + 1) {
                sb = TextPlaceholders.dashIfEmpty(bgm.tags[i]);
            }
            button.setText(sb);
            button.setVisibility(TextUtils.isEmpty(sb) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
        bindBgmViewHolder(viewHolder, position);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return createItemViewHolder(viewGroup, type);
    }

    /**
     * Replaces the content only when isDifferent says so, judging by size and the first item's
     * sid; a list with the same size and first sid is ignored even if later items differ. A
     * replacement drops the selection.
     */
    public void setBgms(@Nullable List<Bgm> list) {

        // Created once, so the same list object is kept across updates.
        if (bgms == null) {
            bgms = new ArrayList<>();
        }
        int originSize = bgms.size();

        if (isDifferent(list, bgms)) {
            bgms.clear();
            // The removal notice uses the old size recorded before clear.
            notifyItemRangeRemoved(0, originSize);
            bgms.addAll(list);
            selectedPosition = -1;
            selectedSid = -1;
            notifyItemRangeChanged(0, list.size());
        }
    }

    /**
     * The first argument is the incoming list and the second the current one. Two empty lists
     * compare as equal.
     */
    private boolean isDifferent(List<Bgm> bgms, List<Bgm> list) {
        return bgms.size() != list.size() || (bgms.size() > 0 && (bgms.get(0).sid != list.get(0).sid));
    }

    public void setFavoriteListener(BgmActionListener listener) {
        this.favoriteListener = listener;
    }

    public void setCooperateEnabled(boolean cooperateEnabled) {
        this.cooperateEnabled = cooperateEnabled;
    }

    public void setBgmClickListener(OnBgmActionListener listener) {
        bgmClickListener = listener;
    }

    public void setProgressListener(OverlayHandlerTouchView.TimeListener listener) {
        progressListener = listener;
    }

    /**
     * Changes only the flag; icons update on the next rebind.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Plays the expanded song on: the player resumes and its row shows the pause icon. Nothing
     * happens while no row is expanded.
     */
    public void resumePlaying() {
        if (hasValidSelection()) {
            playing = false;
            AudioPlayer.getInstance().resume();
            notifyItemChanged(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public BgmListAdapter setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public void setSearchMoreListener(OnSearchMoreListener searchMoreListener) {
        this.searchMoreListener = searchMoreListener;
    }

    private boolean isEditable() {
        return true;
    }

    /**
     * Common holder type so one adapter can hand out all five row kinds.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up every view of a song row once at creation; tagButtons holds the four tag buttons in
     * the order bindTags fills them.
     */
    private static class BgmViewHolder extends BaseViewHolder {

        private final LinearLayout rootLayout;
        private final LinearLayout trackLayout;
        private final ImageView coverImage;
        private final ImageView playStatusImage;
        private final TextView titleText;
        private final TextView musiciansText;
        LinearLayout favContainer;
        View favButton;
        private final Button submitButton;
        private final Button tabOneButton;
        private final Button tabTwoButton;
        private final Button tabThreeButton;
        private final Button tabFourButton;
        ArrayList<Button> tagButtons;
        private final View overlayTouchView;
        private final View overlayHandler;
        private final TextView currentTimeText;
        private final TextView totalTimeText;
        private final ImageView musicTrackImage;
        private final LinearLayout musicDetailsLayout;
        private final ImageView deleteImage;
        FrameLayout seekbarContainer;
        FrameLayout trackContainer;
        SeekBar seekBar;


        BgmViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(EditorResources.Id.ll_root_view);
            trackLayout = itemView.findViewById(EditorResources.Id.ll_bgm_music_track);
            coverImage = itemView.findViewById(EditorResources.Id.image_cover);
            playStatusImage = itemView.findViewById(EditorResources.Id.imv_play_status);
            titleText = itemView.findViewById(EditorResources.Id.tv_music_title);
            musiciansText = itemView.findViewById(EditorResources.Id.tv_musicians);
            submitButton = itemView.findViewById(EditorResources.Id.submit);
            tabOneButton = itemView.findViewById(EditorResources.Id.btn_tab_one);
            tabTwoButton = itemView.findViewById(EditorResources.Id.btn_tab_two);
            tabThreeButton = itemView.findViewById(EditorResources.Id.btn_tab_three);
            tabFourButton = itemView.findViewById(EditorResources.Id.btn_tab_four);
            overlayTouchView = itemView.findViewById(EditorResources.Id.overlay_touch_view);
            overlayHandler = itemView.findViewById(EditorResources.Id.v_overlay_handler);
            currentTimeText = itemView.findViewById(EditorResources.Id.tv_current_time);
            totalTimeText = itemView.findViewById(EditorResources.Id.tv_total_time);
            musicTrackImage = itemView.findViewById(EditorResources.Id.imv_music_track);
            musicDetailsLayout = itemView.findViewById(EditorResources.Id.ll_music_details);
            deleteImage = itemView.findViewById(EditorResources.Id.imv_delete);

            tagButtons = new ArrayList<>();
            tagButtons.add(tabOneButton);
            tagButtons.add(tabTwoButton);
            tagButtons.add(tabThreeButton);
            tagButtons.add(tabFourButton);

            favButton = itemView.findViewById(EditorResources.Id.btn_fav_bgm);
            favContainer = itemView.findViewById(EditorResources.Id.ll_fav_bgm_container);

            seekbarContainer = itemView.findViewById(EditorResources.Id.fl_seekbar);
            trackContainer = itemView.findViewById(EditorResources.Id.track_container);
            seekBar = itemView.findViewById(EditorResources.Id.seekbar);
        }
    }

    private static class SearchMoreViewHolder extends BaseViewHolder {

        TextView feedbackText;

        SearchMoreViewHolder(View itemView) {
            super(itemView);
            feedbackText = itemView.findViewById(EditorResources.Id.tv_entry_search_feedback);
        }
    }

    private static class FavSepViewHolder extends BaseViewHolder {

        TextView emptyFavText;
        TextView listenedText;
        View sepLine;

        FavSepViewHolder(View itemView) {
            super(itemView);
            emptyFavText = itemView.findViewById(EditorResources.Id.tv_empty_fav_bgm);
            listenedText = itemView.findViewById(EditorResources.Id.tv_listened_bgm);
            sepLine = itemView.findViewById(EditorResources.Id.sep_line);
        }
    }

    private static class TabSepViewHolder extends BaseViewHolder {

        TextView tabSepName;
        LinearLayout moreLayout;

        TabSepViewHolder(View itemView) {
            super(itemView);
            tabSepName = itemView.findViewById(EditorResources.Id.tab_sep_name);
            moreLayout = itemView.findViewById(EditorResources.Id.ll_more);
        }
    }

    /**
     * Shows the categories in a five-column grid, with a toggle that expands or collapses it
     * through BgmCategoryAdapter.
     */
    private static class TabListViewHolder extends BaseViewHolder {

        private OnBgmClickListener tabClickListener;
        private BgmCategoryAdapter tabAdapter = new BgmCategoryAdapter();
        RecyclerView categoryList;
        LinearLayout collapseLayout;
        private ImageView collapseIcon;
        private TextView collapseTitle;


        TabListViewHolder(View itemView) {
            super(itemView);
            // Tab clicks go through onTabClicked, so each click uses the listener most recently
            // set by setTabClickListener.
            tabAdapter.setClickListener(tab -> onTabClicked(tab));
            categoryList = itemView.findViewById(EditorResources.Id.category_list);
            categoryList.setNestedScrollingEnabled(false);
            categoryList.setAdapter(tabAdapter);
            categoryList.setLayoutManager(new GridLayoutManager(itemView.getContext(), 5));
            TrackDecorUtils.disableItemAnimations(categoryList);

            collapseLayout = itemView.findViewById(EditorResources.Id.ll_collapse);
            // collapseIcon and collapseTitle are assigned after this listener is set; that order
            // works because the lambda runs only on a click, after the constructor has finished.
            collapseLayout.setOnClickListener(v -> {
                tabAdapter.toggleExpanded();
                if (tabAdapter.isExpanded()) {
                    collapseIcon.setImageResource(EditorResources.Drawable.ic_editor_bgm_list_up_hide);
                    collapseTitle.setText(EditorResources.Str.bili_editor_bgm_list_category_partial);
                    CommonReportParams.reportMusicListClassMoreClick();
                } else {
                    collapseIcon.setImageResource(EditorResources.Drawable.ic_editor_bgm_list_drop_down);
                    collapseTitle.setText(EditorResources.Str.bili_editor_bgm_list_category_whole);
                }
            });

            collapseIcon = itemView.findViewById(EditorResources.Id.collapse_icon);
            collapseTitle = itemView.findViewById(EditorResources.Id.collapse_title);
        }

        /**
         * The collapse toggle appears only for more than 10 tabs; with no tabs both the grid and
         * the toggle are hidden.
         */
        public void setTabs(List<BgmTab> tabs) {
            tabAdapter.setTabs(tabs);
            if (tabAdapter != null) {
                tabAdapter.setTabs(tabs);
            }

            if (collapseLayout != null) {
                if (tabs.size() == 0) {
                    categoryList.setVisibility(View.GONE);
                    collapseLayout.setVisibility(View.GONE);
                } else if (tabs.size() > 10) {
                    categoryList.setVisibility(View.VISIBLE);
                    collapseLayout.setVisibility(View.VISIBLE);
                } else {
                    categoryList.setVisibility(View.VISIBLE);
                    collapseLayout.setVisibility(View.GONE);
                }
            }

        }

        public void setTabClickListener(OnBgmClickListener listener) {
            tabClickListener = listener;
        }


        private void onTabClicked(BgmTab tab) {
            if (tabClickListener != null) {
                tabClickListener.onClick(tab);
            }
        }

    }


    /**
     * Called after a removal with the adapter's own list object, not a copy.
     */
    public interface OnDataChangedListener {
        void onDataChanged(ArrayList<Bgm> bgms);
    }

    public interface OnSearchMoreListener {
        void onSearchMoreClick();
    }

    /**
     * onBgmClick fires from the submit button, and onBgmSelected fires on expand and collapse.
     * Every call in this adapter passes false for onlyMarkSelected.
     */
    public interface OnBgmActionListener {

        void onBgmClick(Bgm bgm, int position);

        void onBgmSelected(Bgm bgm, int position, boolean playStatus, boolean sidChanged, boolean onlyMarkSelected);
    }
}
