/*
 * Binds the first master search result into a header card with the master's avatar, verification
 * badge, name, fans count, room id, follow button, level badge, up to six glory icons and live
 * room details. One shared click listener routes taps. The follow button runs the follow flow and
 * a report, the glory area opens the anchor description screen, and the anchor layout and room
 * card open the item's uri with a jump-source parameter added. Follow and unfollow requests go
 * through LiveApiClient with a callback from callbackFor, which updates the item and, if the
 * holder still shows that item, the local followed flag and the button. API and network errors
 * become toasts, a login screen or a limit dialog.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaMasterSearchResult;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.ReporterMap;
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask;
import com.bilibili.norraria.videoliveplayer.ui.live.LevelSpan;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import com.bilibili.bililive.videoliveplayer.ui.live.roomv3.LiveAnchorDescActivity;
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper;
import app.player.ScreenUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.okretro.ApiCallback;

import java.io.IOException;
import java.util.List;

import retrofit2.HttpException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.FlowLayout;
import tv.danmaku.bili.widget.FlowLayoutParams;

public class MasterHeaderViewHolder extends RecyclerView.ViewHolder {

    View                         anchorLayout;
    ImageView                    avatar;
    ImageView                    avatarTitle;
    TextView                     attentionButton;
    TextView                     author;
    TextView                     level;
    LinearLayout                 infoLine;
    TextView                     fansCount;
    TextView                     roomNumber;
    TextView                     authorTitle;
    View                         gloryDivide;
    TextView                     gloryDesc;
    ViewGroup                    gloryContainer;
    FlowLayout                   gloryLayout;
    ViewGroup                    masterCard;
    ImageView                    cover;
    TextView                     status;
    TextView                     roomTitle;
    TextView                     roomArea;
    TextView                     roomOnline;
    /**
     * The first item of the list last given to bind, or null before any non-empty bind. The click
     * handlers and follow requests read it.
     */
    NorraRiaMasterSearchResult.LiveMasterItem item;
    /**
     * Local follow state. bind seeds it from item.isAtten and a follow or unfollow success sets it,
     * so it can change without a rebind.
     */
    boolean followed = false;

    public MasterHeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_live_item_master_search_up, parent, false));

        anchorLayout = itemView.findViewById(R.id.anchor_layout);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        avatarTitle = (ImageView) itemView.findViewById(R.id.avatar_title);
        attentionButton = (TextView) itemView.findViewById(R.id.add_to_attention);
        author = (TextView) itemView.findViewById(R.id.author);
        level = (TextView) itemView.findViewById(R.id.level);
        infoLine = (LinearLayout) itemView.findViewById(R.id.line2);
        fansCount = (TextView) itemView.findViewById(R.id.fans_count);
        roomNumber = (TextView) itemView.findViewById(R.id.room_number);
        authorTitle = (TextView) itemView.findViewById(R.id.author_title);
        gloryDivide = itemView.findViewById(R.id.glory_divide);
        gloryDesc = (TextView) itemView.findViewById(R.id.glory_desc);
        gloryContainer = (ViewGroup) itemView.findViewById(R.id.glory_container);
        gloryLayout = (FlowLayout) itemView.findViewById(R.id.glory_layout);
        masterCard = (ViewGroup) itemView.findViewById(R.id.master_card);
        cover = (ImageView) itemView.findViewById(R.id.cover);
        status = (TextView) itemView.findViewById(R.id.status);
        roomTitle = (TextView) itemView.findViewById(R.id.room_title);
        roomArea = (TextView) itemView.findViewById(R.id.room_area);
        roomOnline = (TextView) itemView.findViewById(R.id.room_online);
    }

    public void bind(List<NorraRiaMasterSearchResult.LiveMasterItem> list) {
        // A null or empty list leaves the views and item from the previous bind in place.
        if (list == null || list.isEmpty()) return;
        item = list.get(0);
        ImageLoader.getInstance().loadImage(nullToEmpty(item.ucover), avatar);
        // Types 0 and 1 show a badge image and, when verifyDesc is non-empty, the description
        // line. Any other type hides both.
        switch (item.verifyType) {
            case 0:
                avatarTitle.setVisibility(View.VISIBLE);
                avatarTitle.setImageResource(R.drawable.live_ic_certification_official);
                if (TextUtils.isEmpty(item.verifyDesc)) {
                    authorTitle.setVisibility(View.GONE);
                } else {
                    authorTitle.setVisibility(View.VISIBLE);
                    authorTitle.setText(nullToEmpty(item.verifyDesc));
                }
                break;
            case 1:
                avatarTitle.setVisibility(View.VISIBLE);
                avatarTitle.setImageResource(R.drawable.live_ic_certification_enterprise);
                if (TextUtils.isEmpty(item.verifyDesc)) {
                    authorTitle.setVisibility(View.GONE);
                } else {
                    authorTitle.setVisibility(View.VISIBLE);
                    authorTitle.setText(nullToEmpty(item.verifyDesc));
                }
                break;
            default:
                avatarTitle.setVisibility(View.GONE);
                authorTitle.setVisibility(View.GONE);
        }

        author.setText(nullToEmpty(item.name));

        fansCount.setText(itemView.getContext().getString(R.string.live_master_search_up_fans_num, NumberFormatter.formatWCount(item.attentions)));

        roomNumber.setText(itemView.getContext().getString(R.string.live_master_search_up_room_id, item.roomId));

        // Only isAtten 1 counts as followed. Any other value shows the not-followed button.
        followed = item.isAtten == 1;
        updateAttentionButton();
        attentionButton.setOnClickListener(clickListener);

        setLevelBadge(item.levelColor, item.level);

        // A missing gloryInfo hides the glory row and its divider, the same as an empty glory
        // list.
        if (item.gloryInfo != null) {
            bindGlory(item.gloryInfo.title, item.gloryInfo.total, item.gloryInfo.items);
        } else {
            gloryContainer.setVisibility(View.GONE);
            gloryDivide.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().loadImage(item.cover, cover);
        if (item.liveStatus == 1) {
            status.setText(R.string.live_status_online);
            status.setBackgroundResource(R.drawable.shape_roundrect_pink);
            roomTitle.setText(nullToEmpty(item.title));
            // Traced: both names empty shows the placeholder string. Only one present, for example
            // parent "A" and area "", shows "A". Both present, "A" and "B", shows "A·B".
            if (TextUtils.isEmpty(item.parentAreaName) && TextUtils.isEmpty(item.areaName)) {
                roomArea.setText(itemView.getContext().getString(R.string.live_master_search_up_area_empty));
            } else if (TextUtils.isEmpty(item.parentAreaName) && !TextUtils.isEmpty(item.areaName)
                    || !TextUtils.isEmpty(item.parentAreaName) && TextUtils.isEmpty(item.areaName)) {
                roomArea.setText(TextUtils.isEmpty(item.areaName) ? item.parentAreaName : item.areaName);
            } else {
                roomArea.setText(item.parentAreaName + "·" + item.areaName);
            }
            roomOnline.setText(NumberFormatter.formatWCount(item.onLine));

        } else {
            status.setText(R.string.live_master_search_room_status_offline);
            status.setBackgroundResource(R.drawable.shape_live_roundrect_black_alpha40);
            roomTitle.setText(itemView.getContext().getString(R.string.live_master_search_up_offline_title, nullToEmpty(item.name)));
            roomArea.setText(itemView.getContext().getString(R.string.live_master_search_up_offline));
            // Offline rooms show "--" in place of an online count.
            roomOnline.setText("--");
        }

        anchorLayout.setOnClickListener(clickListener);
        masterCard.setOnClickListener(clickListener);
        gloryContainer.setOnClickListener(clickListener);

        adjustLineOrientation();
    }

    /**
     * A negative level hides the badge. Otherwise the text "UP" plus the level is spanned with one
     * LevelSpan whose fill and stroke use the same opaque color. Padding is 1.5dp vertically and
     * the theme's small padding horizontally.
     */
    private void setLevelBadge(int color, int level) {
        if (level >= 0) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            int bgColor = ColorHelper.toOpaqueColor(color);
            int marginV = ScreenUtils.dpToPx(itemView.getContext(), 1.5f);
            int margin = GuardResources.INSTANCE.getPaddingSmall();
            ssb.append("UP" + LiveTextFormatter.toText(level));
            LevelSpan.BadgeSpanConfig config = new LevelSpan.BadgeSpanConfig(bgColor, bgColor);
            config.strokeWidth = ScreenUtils.dpToPx(itemView.getContext(), 0.5f);
            config.setPadding(margin, marginV, margin, marginV);
            ssb.setSpan(new LevelSpan(config), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.level.setText(ssb);
            this.level.setVisibility(View.VISIBLE);
        } else {
            this.level.setVisibility(View.GONE);
        }
    }

    private void bindGlory(String desc, int total, List<NorraRiaMasterSearchResult.GloryItem> list) {
        if (list != null && !list.isEmpty()) {
            gloryDivide.setVisibility(View.VISIBLE);
            gloryContainer.setVisibility(View.VISIBLE);
            // Traced: desc "Honors" and total 12 give "Honors(12):". A null desc gives "(12):".
            gloryDesc.setText(nullToEmpty(desc) + "(" + total + "):");
            // Old icons are removed first because a recycled holder keeps the views of its last
            // bind.
            gloryLayout.removeAllViews();
            gloryLayout.setMaxLines(1);

            final int height = (int) DensityUtils.dpToPx(itemView.getContext(), 28);
            final int width = (int) DensityUtils.dpToPx(itemView.getContext(), 28);
            final int rightMargin = (int) DensityUtils.dpToPx(itemView.getContext(), 6);

            // At most six icons are added. A list of nine adds six, each 28dp square with a 6dp
            // right margin, and setMaxLines(1) keeps them on a single row.
            for (int i = 0, s = Math.min(6, list.size()); i < s; ++i) {
                NorraRiaMasterSearchResult.GloryItem item = list.get(i);
                StaticImageView imageView = new StaticImageView(itemView.getContext());
                FlowLayoutParams lp = new FlowLayoutParams(width, height);
                lp.rightMargin = rightMargin;
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setLayoutParams(lp);
                ImageLoader.getInstance().loadImage(item.cover, imageView);
                gloryLayout.addView(imageView);
            }
        } else {
            gloryDivide.setVisibility(View.GONE);
            gloryContainer.setVisibility(View.GONE);
        }
    }

    private void adjustLineOrientation() {
        // The tag on infoLine marks that the check has run. Later binds skip it, so once the line
        // turns vertical it stays vertical for this holder.
        if (infoLine.getTag() == null) {
            roomNumber.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on its first call, so the measurement happens
                    // once, after the room number text has been laid out.
                    roomNumber.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (roomNumber.getLayout().getLineCount() > 1) {
                        infoLine.setOrientation(LinearLayout.VERTICAL);
                    }
                    infoLine.setTag(true);
                    // Returning false cancels the current drawing pass, the one laid out before
                    // any orientation change.
                    return false;
                }
            });
        }
    }

    private View.OnClickListener clickListener = v -> {
        if (itemView.getContext() == null) return;
        // reportAttentionClick runs after onAttentionClick, which changes followed only through
        // the request callback. A tap is therefore reported when the card showed not followed,
        // including taps stopped by the login or mid checks.
        if (v == attentionButton) {
            onAttentionClick();
            reportAttentionClick();
        } else if (v == gloryContainer) {
            // Opens the anchor description screen for the bound master and room, then reports the
            // honor click.
            v.getContext().startActivity(LiveAnchorDescActivity.newIntent(v.getContext(), getMasterMid(), item.roomId, true));
            EventReporter.report(new LiveClickEventTask.Builder().setEventId("search_honor").build());
        } else {
            try {
                String append;
                // The room card and the anchor layout add different extra_jump_from values. A uri
                // that already carries extra_jump_from is left as it is.
                if (v == masterCard) {
                    append = "extra_jump_from=23012";
                } else {
                    append = "extra_jump_from=23011";
                }
                if (!TextUtils.isEmpty(item.uri)) {
                    String realUri = item.uri;
                    if (!realUri.contains("extra_jump_from")) {
                        // Traced: "x/y" becomes "x/y?extra_jump_from=23011", and "x?a=1" becomes
                        // "x?a=1&extra_jump_from=23011". An empty uri opens nothing.
                        realUri = realUri.contains("?") ? realUri.concat("&").concat(append) : realUri.concat("?").concat(append);
                    }
                    LiveRoomRoutes.openUriInApp(v.getContext(), realUri);
                }
            } catch (Exception e) {
                BLog.e(MasterHeaderViewHolder.class.getSimpleName(), "history jump uri parsing error!");
            }
        }
    };

    /**
     * The checks run in order: login first, then a bound master with a positive mid, then no
     * follow of oneself. Only after all three does a followed card ask for confirmation before
     * unfollow(); an unfollowed card follows directly.
     */
    private void onAttentionClick() {
        if (!checkLogin()) {
            return;
        }
        if (getMasterMid() <= 0) {
            ToastUtils.showLong(itemView.getContext(), R.string.live_player_loading);
            return;
        }
        if (getMasterMid() == getUserMid()) {
            ToastUtils.showShort(itemView.getContext(), R.string.forbid_follow_self);
            return;
        }
        if (followed) {
            showUnfollowDialog(itemView.getContext(), (dialog, which) -> unfollow());
        } else {
            follow();
        }
    }

    private void reportAttentionClick() {
        if (item != null && !followed) {
            EventReporter.report(
                    new LiveClickEventTask.Builder()
                            .setImmediately(true)
                            .setParams(ReporterMap.create().addParams("roomid", item.roomId))
                            .setEventId("search_upcardfo_click")
                            .build()
            );
        }
    }

    /**
     * Only the positive button runs the listener. The negative button and cancelling just dismiss
     * the dialog.
     */
    public static void showUnfollowDialog(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context, R.style.AppTheme_AppCompat_Dialog_Alert)
                .setCancelable(true).setMessage(R.string.live_master_search_up_unfollow_dialog_desc)
                .setPositiveButton(R.string.live_master_search_up_unfollow, listener)
                .setNegativeButton(R.string.live_master_search_up_think_more, (dialog, which) -> dialog.dismiss()).create().show();
    }

    private int getMasterMid() {
        // Returns 0 before any bind, which the mid > 0 checks treat as nothing to follow.
        return item != null ? item.mid : 0;
    }

    /**
     * The callback of one follow or unfollow request. The response carries no state, so success
     * sets the requested state.
     */
    private ApiCallback<List<Void>> callbackFor(final NorraRiaMasterSearchResult.LiveMasterItem target, final boolean follow) {
        // Each request gets its own callback bound to the item that was current when it was sent.
        return new ApiCallback<List<Void>>() {
            @Override
            public boolean isCancel() {
                // The request counts as cancelled once the holder's context is gone.
                return itemView.getContext() == null;
            }

            @Override
            public void onError(Throwable t) {
                handleError(t);
            }

            @Override
            public void onSuccess(@Nullable List<Void> data) {
                // The target item is updated even if the holder has since been rebound, so
                // rebinding that item later shows the new state.
                target.isAtten = follow ? 1 : 0;
                // Identity check. If the holder was rebound from A to B before A's response, only
                // A.isAtten changes and B's button stays as it is.
                if (target == item) {
                    followed = follow;
                    updateAttentionButton();
                }
                ToastUtils.showShort(AppHolder.getApplication(), follow ? R.string.live_follow_success : R.string.attention_unfollow_success);
            }
        };
    }

    /**
     * The mid > 0 guard also covers an unbound holder. The request captures the item current at
     * call time.
     */
    public void follow() {
        if (getMasterMid() > 0) {
            LiveApiClient.getInstance().followUp(getMasterMid(), callbackFor(item, true));
        }
    }

    public void unfollow() {
        if (getMasterMid() > 0) {
            LiveApiClient.getInstance().unFollowUp(getMasterMid(), callbackFor(item, false));
        }
    }

    private void updateAttentionButton() {
        if (followed) {
            attentionButton.setBackgroundResource(R.drawable.shape_round_rect_gray_2_corner_4);
            attentionButton.setText(R.string.attention_followed);
            attentionButton.setTextColor(itemView.getResources().getColor(R.color.theme_color_text_assist_dark));
        } else {
            attentionButton.setBackgroundResource(R.drawable.shape_round_rect_bg_theme_color_corner_4);
            attentionButton.setTextColor(ThemeUtils.getColor(itemView.getContext(), R.color.live_daynight_text_color_white));
            attentionButton.setText(R.string.attention_not_followed);
        }
    }


    /**
     * Code -101 opens the login screen and asks the user to log in, and 22006 shows the limit
     * dialog. The other listed codes each show their own toast, and any unlisted API code shows a
     * formatted error with the code. Throwables that are not API, HTTP or IO errors are ignored
     * silently.
     */
    private void handleError(Throwable t) {
        if (t instanceof BiliApiException) {
            BiliApiException e = (BiliApiException) t;
            if (e.mCode == -101) {
                LiveRoomRoutes.openLogin(itemView.getContext(), 2336);
                ToastUtils.showShort(AppHolder.getApplication(),R.string.login_pls);
            } else {
                if (e.mCode == 22006) {
                    AttentionLimitDialogHelper.show(itemView.getContext(), 3);
                } else if (e.mCode == 22009) {
                    ToastUtils.showShort(AppHolder.getApplication(),R.string.live_follow_is_limited);
                } else if (e.mCode == -102) {
                    ToastUtils.showShort(AppHolder.getApplication(),R.string.live_your_account_is_forbidden);
                } else if (e.mCode == 22002) {
                    ToastUtils.showShort(AppHolder.getApplication(),R.string.live_cannot_follow_cause_setting);
                } else if (e.mCode == 22003) {
                    ToastUtils.showShort(AppHolder.getApplication(),R.string.live_follow_failed_try_remove_blacklist);
                } else if (e.mCode == 22005) {
                    ToastUtils.showShort(AppHolder.getApplication(),R.string.live_follow_failed);
                } else {
                    ToastUtils.showShort(AppHolder.getApplication(),
                                         AppHolder.getApplication().getString(R.string.bili_api_error_fmtd,
                                                                        e.mCode));
                }
            }
        } else if (t instanceof HttpException) {
            ToastUtils.showShort(AppHolder.getApplication(), R.string.network_unavailable);
        } else if (t instanceof IOException) {
            ToastUtils.showShort(AppHolder.getApplication(),R.string.no_network);
        }
    }

    private boolean checkLogin() {
        // When logged out, a toast is shown and the login screen is opened, and the caller stops.
        if (!BiliAccount.getInstance(AppHolder.getApplication()).isLoggedIn()) {
            ToastUtils.showLong(itemView.getContext(),R.string.login_pls);
            LiveRoomRoutes.openLogin(itemView.getContext(), 2336);
            return false;
        }
        return true;
    }

    private long getUserMid() {
        return BiliAccount.getInstance(AppHolder.getApplication()).getMid();
    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }
}
