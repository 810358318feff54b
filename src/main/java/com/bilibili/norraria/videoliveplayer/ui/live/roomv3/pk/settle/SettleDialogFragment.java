/*
 * Renders the PK settle dialog. It shows the winner's avatar, badge, name, lord icon and UP level,
 * and the best helper's same fields with a UL level and an avatar frame, plus the viewer's vote
 * count. setUserInfo must be called before the view is created, because bindViews reads those
 * fields once, from onViewCreated. Tapping outside does nothing for the first second after the
 * view is created; a posted task then enables it, and onDestroyView cancels that task. The showing
 * flag is raised in show and lowered in onDestroyView, so callers can tell an open or pending
 * dialog from a closed one.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.settle;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.DensityUtils2;
import app.player.GuardResources;
import app.player.LiveRoomRoutes;
import app.player.NumberFormatter;
import app.R;

import com.bilibili.norraria.videoliveplayer.ui.live.LevelSpan;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter;
import com.bilibili.norraria.videoliveplayer.utils.ColorHelper;
import app.player.ScreenUtils;
import com.bilibili.lib.image.ImageLoader;

public class SettleDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = SettleDialogFragment.class.getSimpleName();


    /**
     * Set synchronously in show, so it is already true while the add transaction is still pending;
     * cleared in onDestroyView.
     */
    private boolean showing = false;

    private SettleDialogUserInfo victorInfo;
    private SettleDialogUserInfo assistInfo;

    private int userVotes;

    /**
     * Created lazily in onViewCreated on the main thread's looper and used only for the delayed
     * outside-touch task.
     */
    private Handler handler;

    public static SettleDialogFragment newInstance() {
        SettleDialogFragment fragment = new SettleDialogFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_player_live_pk_settle_dialog, container, false);
        return view;
    }


    @Override
    public void onDestroyView() {
        if (handler != null) {
            // Drops the pending outside-touch task so it cannot run after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }

        showing = false;
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(android.R.color.transparent)));
            window.getAttributes().windowAnimations = R.style.Live_Animation_PopPannel;
        }
        bindViews(view);

        if (handler == null) {
            handler = new Handler();
        }

        // getDialog is checked again because this task can fire after the dialog has gone.
        handler.postDelayed(() -> {
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(true);
            }
        }, 1000L);
    }


    private void bindViews(View view) {

        ImageView avatarVictor = (ImageView) view.findViewById(R.id.avatar_victor);
        TextView nameVictor = (TextView) view.findViewById(R.id.name_victor);
        TextView levelVictor = (TextView) view.findViewById(R.id.level_victor);
        ImageView avatarVictorTitle = (ImageView) view.findViewById(R.id.avatar_victor_title);

        ImageView avatarAssistFrame = (ImageView) view.findViewById(R.id.avatar_assist_frame);
        ImageView avatarAssist = (ImageView) view.findViewById(R.id.avatar_assist);
        ImageView avatarAssistTitle = (ImageView) view.findViewById(R.id.avatar_assist_title);
        TextView assistName = (TextView) view.findViewById(R.id.assist_name);
        TextView assistLevel = (TextView) view.findViewById(R.id.assist_level);

        View descVoteLayout = view.findViewById(R.id.desc_vote_layout);
        TextView descVoteNumber = (TextView) view.findViewById(R.id.desc_vote_number);

        ImageView close = (ImageView) view.findViewById(R.id.settle_close);

        close.setOnClickListener(this);
        avatarVictor.setOnClickListener(this);
        avatarAssist.setOnClickListener(this);


        // Both records are required; if either is null, only the click listeners above are set and
        // every view keeps its layout default.
        if (victorInfo != null && assistInfo != null) {
            if (!TextUtils.isEmpty(victorInfo.avatar)) {
                ImageLoader.getInstance().loadImage(victorInfo.avatar, avatarVictor);
            }
            if (!TextUtils.isEmpty(victorInfo.badgeUrl)) {
                avatarVictorTitle.setVisibility(View.VISIBLE);
                loadBadge(avatarVictorTitle, victorInfo.badgeUrl);
            } else {
                avatarVictorTitle.setVisibility(View.INVISIBLE);
            }


            if (!TextUtils.isEmpty(victorInfo.name)) {
                // A vipType of 2 switches the name to the secondary theme color; any other value
                // keeps the layout color.
                if (victorInfo.vipType == 2) {
                    nameVictor.setTextColor(getResources().getColor(R.color.theme_color_secondary));
                }
                String showName = victorInfo.name;
                // Names longer than 9 characters are cut to 9 plus an ellipsis, so "ABCDEFGHIJK"
                // becomes "ABCDEFGHI...".
                if (victorInfo.name.length() > 9) {
                    showName = victorInfo.name.substring(0, 9) + "...";
                }
                nameVictor.setText(showName);
            }

            // Must run after the name is set, because setLordBadge rebuilds the text from what the
            // view currently shows.
            if (victorInfo.lordType > 0) {
                setLordBadge(nameVictor, victorInfo.lordType);
            }

            if (victorInfo.level > 0) {
                // The victor's level is prefixed "UP" and the helper's "UL"; a level of 0 leaves
                // the level view in its layout state.
                setLevelText(levelVictor, victorInfo.levelColor, victorInfo.level, "UP");
            }

            if (!TextUtils.isEmpty(assistInfo.avatar)) {
                ImageLoader.getInstance().loadImage(assistInfo.avatar, avatarAssist);
            }

            if (!TextUtils.isEmpty(assistInfo.badgeUrl)) {
                avatarAssistTitle.setVisibility(View.VISIBLE);
                loadBadge(avatarAssistTitle, assistInfo.badgeUrl);
            } else {
                avatarAssistTitle.setVisibility(View.INVISIBLE);
            }


            if (!TextUtils.isEmpty(assistInfo.name)) {
                if (assistInfo.vipType == 2) {
                    assistName.setTextColor(getResources().getColor(R.color.theme_color_secondary));
                }
                String showName = assistInfo.name;
                if (assistInfo.name.length() > 9) {
                    showName = assistInfo.name.substring(0, 9) + "...";
                }
                assistName.setText(showName);
            }
            if (assistInfo.lordType > 0) {
                setLordBadge(assistName, assistInfo.lordType);
            }
            if (assistInfo.level > 0) {
                setLevelText(assistLevel, assistInfo.levelColor, assistInfo.level, "UL");
            }

            //赋值边框
            if (!TextUtils.isEmpty(assistInfo.faceFrame)) {
                // Only the helper record gets a frame here; the victor's faceFrame is never read.
                loadFaceFrame(avatarAssistFrame, assistInfo.faceFrame);
            }

            if (userVotes > 0) {
                descVoteLayout.setVisibility(View.VISIBLE);

                // The count is shortened by formatWCount2 and placed into an HTML string resource,
                // so any markup in that resource styles the number.
                descVoteNumber.setText(Html.fromHtml(getResources().getString(
                        R.string.live_room_pk_vote_desc
                        , "" + NumberFormatter.formatWCount2(userVotes))
                ));
            } else {
                descVoteLayout.setVisibility(View.GONE);
            }
        }
    }


    public void setUserInfo(SettleDialogUserInfo victor, SettleDialogUserInfo assist, int votes) {
        victorInfo = victor;
        assistInfo = assist;
        userVotes = votes;
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onClick(View v) {

        // Ignores clicks once the fragment has no activity or context, or the activity is
        // finishing, since opening a profile page needs a live context.
        if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
            return;
        }

        if (v.getId() == R.id.settle_close) {
            this.dismissAllowingStateLoss();
        } else if (v.getId() == R.id.avatar_victor && victorInfo != null) {
            // uid can be 0 when no side was flagged as winner; it is passed through as is.
            LiveRoomRoutes.openAuthorSpace(getContext(), victorInfo.uid, null);
        } else if (v.getId() == R.id.avatar_assist && assistInfo != null) {
            LiveRoomRoutes.openAuthorSpace(getContext(), assistInfo.uid, null);
        }
    }

    private void setLevelText(TextView textView, int color, int level, String levelPrefix) {
        // A level of 0 would still render a badge here; bindViews filters such levels out before
        // calling.
        if (level >= 0) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // Text and stroke share one color, the opaque form of the level color, so the badge is
            // an outlined label such as the prefix followed by the level text.
            int textColor = ColorHelper.toOpaqueColor(color);
            int vPadding = ScreenUtils.dpToPx(getContext(), 1.5f);
            int hPadding = GuardResources.INSTANCE.getPaddingSmall();
            spannableString.append(levelPrefix + LiveTextFormatter.toText(level));
            LevelSpan.BadgeSpanConfig config = new LevelSpan.BadgeSpanConfig(textColor, textColor);
            config.strokeWidth = ScreenUtils.dpToPx(getContext(), 0.5f);
            config.setPadding(hPadding, vPadding, hPadding, vPadding);
            LevelSpan levelSpan = new LevelSpan(config);
            // The span covers the whole string, prefix and level together.
            spannableString.setSpan(levelSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void setLordBadge(TextView view, int badageType) {
        String originString = "";
        Drawable drawable = null;
        // Two spaces are appended and the icon replaces the last one, leaving the first as a gap.
        // For "Alice" the text becomes 7 characters and the span covers index 6 to 7.
        originString = view.getText().toString() + "  ";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(originString);

        if (badageType == 2) {
            drawable = getResources().getDrawable(R.drawable.ic_live_vip_year_rect);
        } else if (badageType == 1) {
            drawable = getResources().getDrawable(R.drawable.ic_live_vip_month_rect);
        }
        // A type other than 1 or 2 returns before setText, leaving the name as it was.
        if (drawable == null) {
            return;
        }
        int size = (int) DensityUtils2.dpToPx(getContext(), 12f);
        drawable.setBounds(0, 0, size, size);
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), originString.length() - 1, originString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spannableString);
    }


    // 加载公共勋章
    private void loadBadge(ImageView icon, String url) {
        if (!TextUtils.isEmpty(url)) {
            int size = (int) DensityUtils2.dpToPx(getContext(), 12.f);
            // The 12 dp size, converted to pixels, is encoded into the URL as both width and
            // height.
            String tmp = buildImageUrl(url, size, size);
            ImageLoader.getInstance().loadImage(tmp, icon);
        }
    }

    // 加载装扮边框
    private void loadFaceFrame(ImageView icon, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The frame is requested at 50 dp, converted to pixels, for both sides.
            int size = (int) DensityUtils2.dpToPx(getContext(), 50.f);
            String tmp = buildImageUrl(url, size, size);
            ImageLoader.getInstance().loadImage(tmp, icon);
        }
    }


    private String buildImageUrl(String originalUrl, int width, int height) {
        // 追加尺寸后缀：@ + width + w_ + height + h_1c_1e，已有 "@" 后缀时替换最后一个
        if (!TextUtils.isEmpty(originalUrl)) {
            // A URL without "@" just gets the suffix. One with "@" keeps everything before the
            // last "@" and then gets the suffix, so with a size of 36, "a.png@80w" becomes
            // "a.png@36w_36h_1c_1e". Null or empty input comes back unchanged.
            if (!originalUrl.contains("@")) {
                originalUrl = originalUrl + "@" + width + "w" + "_" + height + "h" + "_" + "1c_1e";
            } else {
                originalUrl = originalUrl.substring(0, originalUrl.lastIndexOf("@"));
                originalUrl = originalUrl + "@" + width + "w" + "_" + height + "h" + "_" + "1c_1e";
            }
        }
        return originalUrl;
    }

    @Keep
    public static class SettleDialogUserInfo {
        public int uid;
        public String avatar;
        public String name;
        public int level;
        public int levelColor;
        public int vipType;
        public int lordType;      // 领主类型  1月光   2年光
        public String faceFrame;  // 头像装扮边框
        public String badgeUrl;   // 公共勋章图标

        /**
         * level comes before levelColor in this parameter list; both are int, so swapping them at
         * a call site would still compile.
         */
        public SettleDialogUserInfo(int uid, String avatar, String name, int level, int levelColor, int vipType, int lordType, String faceFrame, String badgeUrl) {
            this.uid = uid;
            this.avatar = avatar;
            this.name = name;
            this.level = level;
            this.levelColor = levelColor;
            this.vipType = vipType;
            this.lordType = lordType;
            this.faceFrame = faceFrame;
            this.badgeUrl = badgeUrl;
        }
    }
}
