/*
 * Shows a full-screen portrait page after a successful charge, where the user can close the page
 * or share the result to one of six platforms. start packs a Params into the fragment arguments
 * and opens a generic single-fragment host activity. onViewCreated unpacks the Params, finishing
 * the activity if they are missing, and only then builds the ShareCallbacks and fills the platform
 * grid. A grid tap passes the platform name to ShareCallbacks, which calls back into shareListener
 * for the bundle to share and later for the outcome. The image file named in Params is deleted
 * when the fragment is destroyed.
 */
package com.bilibili.comm.charge.charge;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import app.player.BiliChargeResources;
import app.player.StatusBarUtils;
import app.player.ToastHelper;

import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.selector.SharePlatform;
import com.bilibili.lib.sharewrapper.selector.SharePlatformPanel;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ChargeCommitSuccessWindow extends BaseFragment implements View.OnClickListener {

    private ImageView closeView;
    @Nullable
    private ShareCallbacks shareHelper;
    @Nullable
    private SharePlatformPanel sharePanel;
    private Params params;

    /**
     * Arguments for this screen. Any field except orderId may be null, and getShareContent
     * copes with a null or empty imagePath.
     */
    public static class Params implements Parcelable {
        public long orderId;
        @Nullable
        public String amount;
        @Nullable
        public String shareUrl;
        @Nullable
        public String imagePath;

        public Params(long orderId, @Nullable String amount, @Nullable String shareUrl,
                @Nullable String imagePath) {
            this.orderId = orderId;
            this.amount = amount;
            this.shareUrl = shareUrl;
            this.imagePath = imagePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the four fields in the same order the Parcel constructor reads them; changing one
         * side without the other shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.orderId);
            dest.writeString(this.amount);
            dest.writeString(this.shareUrl);
            dest.writeString(this.imagePath);
        }

        public Params() {
        }

        protected Params(Parcel in) {
            this.orderId = in.readLong();
            this.amount = in.readString();
            this.shareUrl = in.readString();
            this.imagePath = in.readString();
        }

        /**
         * Bundle.getParcelable in onViewCreated uses this to rebuild Params from the arguments,
         * including after the activity is recreated.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }

    /**
     * Arguments travel under the key "params", which is the same key onViewCreated reads back.
     */
    public static void start(Context context, Params params) {
        Bundle args = new Bundle();
        args.putParcelable("params", params);
        context.startActivity(StubSingleFragmentActivity.createIntent(context,
                ChargeCommitSuccessWindow.class, args));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            // Locks the host activity to portrait; nothing in this class restores the earlier
            // orientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(BiliChargeResources.layout.bili_app_fragment_charge_commit_success_window,
                container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView iconView = view.findViewById(BiliChargeResources.id.icon);
        iconView.setImageResource(BiliChargeResources.drawable.ic_charge_commit_success);

        // closeView is assigned before any early return, and onStart reads its layout params
        // without a null check.
        closeView = view.findViewById(BiliChargeResources.id.close);
        sharePanel = view.findViewById(BiliChargeResources.id.selector);
        closeView.setOnClickListener(this);

        Activity activity = getActivity();
        // With no activity there is nothing to finish or share with, so shareHelper stays null and
        // grid taps do nothing.
        if (activity == null) return;

        Bundle args = getArguments();
        // Both failure paths toast and finish, leaving shareHelper null.
        if (args == null) {
            ToastHelper.showShort(getActivity(), "invalid params");
            activity.finish();
            return;
        }
        params = args.getParcelable("params");
        if (params == null) {
            ToastHelper.showShort(activity, "invalid params");
            activity.finish();
            return;
        }

        // shareHelper is only created once params is known to be non-null. The item click guard on
        // shareHelper therefore also keeps getShareContent from running with null params.
        shareHelper = new ShareCallbacks(activity, shareListener);
        setupSharePlatforms();
    }

    /**
     * Each platform's first argument is handed back as the platform string in getShareContent,
     * so it must match the switch cases there letter for letter, including "WEIXIN_MONMENT".
     */
    private void setupSharePlatforms() {
        // The list order is the grid order, filled three per row, so the six entries make two
        // rows.
        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(new SharePlatform("QQ", BiliChargeResources.string.bili_socialize_text_qq_key,
                BiliChargeResources.drawable.bili_socialize_qq_chat));
        platforms.add(new SharePlatform("WEIXIN",
                BiliChargeResources.string.bili_socialize_text_weixin_key, BiliChargeResources.drawable.bili_socialize_wx_chat));
        platforms.add(new SharePlatform("QZONE",
                BiliChargeResources.string.bili_socialize_text_qq_zone_key, BiliChargeResources.drawable.bili_socialize_qq_zone));
        platforms.add(new SharePlatform("WEIXIN_MONMENT",
                BiliChargeResources.string.bili_socialize_text_weixin_circle_key, BiliChargeResources.drawable.bili_socialize_wx_moment));
        platforms.add(new SharePlatform("SINA", BiliChargeResources.string.bili_socialize_text_sina,
                BiliChargeResources.drawable.bili_socialize_sina));
        platforms.add(new SharePlatform("COPY",
                BiliChargeResources.string.bili_socialize_text_copy_url, BiliChargeResources.drawable.bili_socialize_copy));
        // sharePanel comes from findViewById and is checked; without it no platform is offered.
        if (sharePanel != null) {
            sharePanel.setPlatforms(platforms);
            sharePanel.setNumColumns(3);
            sharePanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item at the tapped position is the SharePlatform added to the list
                    // above, so its name is the key that getShareContent switches on.
                    SharePlatform platform = (SharePlatform) parent.getItemAtPosition(position);
                    if (shareHelper != null && platform != null) {
                        shareHelper.shareTo(platform.name);
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Activity activity = getActivity();
        if (activity == null) return;

        // The status bar height is added only from KitKat on, so on older releases the offset is
        // the margin alone.
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(activity);
        }
        // 16dp converted to pixels and truncated: at density 2.75 this is 44, and with a 66px
        // status bar the close button sits 110px from the top.
        int margin = (int) (getResources().getDisplayMetrics().density * 16);
        ((ViewGroup.MarginLayoutParams) closeView.getLayoutParams()).topMargin =
                statusBarHeight + margin;
        Window window = activity.getWindow();
        StatusBarUtils.setTranslucentWindow(window);
        // Clearing these flags lets the window take focus and receive the soft keyboard; the soft
        // input mode resizes the layout when a keyboard shows and keeps the keyboard hidden at
        // start.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image at imagePath is deleted when the fragment is destroyed, so once handed in, the
        // file belongs to this screen.
        File file = params != null && !TextUtils.isEmpty(params.imagePath) ? new File(params.imagePath) : null;
        if (file != null && file.exists()) {
            try {
                // delete() returns false rather than throwing when the file cannot be removed; the
                // catch covers exceptions such as a security refusal, and either outcome is only
                // logged.
                BLog.d("ChargeCommitSuccess", "delete temp file:" + file.delete());
            } catch (Exception e) {
                BLog.d("ChargeCommitSuccess", "delete temp file:" + e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is registered with this listener, and it ends the host activity,
        // not just the fragment.
        if (closeView == v && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Created with the fragment so it can be passed to ShareCallbacks in onViewCreated; it reads
     * params on each share request, not at construction.
     */
    ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {

        @Override
        public Bundle getShareContent(String platform) {
            // The File is built only when a path is given, and its existence is checked again when
            // the bundle is built, so a removed file is shared without an image.
            File imageFile = !TextUtils.isEmpty(params.imagePath)
                    ? new File(params.imagePath) : null;
            String url = params.shareUrl;
            String amount = String.valueOf(params.amount);
            String content = getString(BiliChargeResources.string.charge_share_content, amount);
            String title = getString(BiliChargeResources.string.charge_share_title);

            // title and text are arranged per platform
            String shareTitle = title;
            // Example: for WEIXIN_MONMENT the title becomes the amount sentence and the text
            // becomes the generic title; QQ, WEIXIN and QZONE fall to default and keep both as
            // built; COPY replaces the text with the share URL alone.
            switch (platform) {
                case "WEIXIN_MONMENT":
                    shareTitle = content;
                    content = title;
                    break;
                case "SINA":
                    // Surrounds the sentence with fixed tag markers for this platform.
                    content = "#\u5145\u7535\u8ba1\u5212# " + content + " #biliili#";
                    break;
                case "GENERIC":
                    content = content + " " + url;
                    break;
                case "COPY":
                    content = url;
                    break;
                default:
                    break;
            }

            // Every platform shares as a web link to shareUrl; only the title and the text differ
            // between them.
            return new ShareContentBuilder()
                    .setTitle(shareTitle)
                    .setContent(content)
                    .setTargetUrl(url)
                    .setImagePath(imageFile != null && imageFile.exists()
                            ? imageFile.getAbsolutePath() : null)
                    .setContentType("type_web")
                    .build();
        }

        @Override
        public void onSuccess(String platform, ShareResult result) {
            // Each outcome adds a long toast after the adapter's default handling.
            super.onSuccess(platform, result);
            ToastHelper.showLong(getApplicationContext(), BiliChargeResources.string.br_bili_share_sdk_share_success);
        }

        @Override
        public void onFailure(String platform, ShareResult result) {
            super.onFailure(platform, result);
            ToastHelper.showLong(getApplicationContext(), BiliChargeResources.string.br_bili_share_sdk_share_failed);
        }
    };
}
