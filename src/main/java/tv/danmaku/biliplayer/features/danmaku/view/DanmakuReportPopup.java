/*
 * Shows a popup in which the user picks a reason to report a danmaku comment (report type 0) or a
 * subtitle line (any other type), and for danmaku can also block the comment's sender.
 * Construction inflates the layout and binds the reason list for the type. updateComment swaps in
 * a new target and clears the choice, and show lazily creates and displays the PopupWindow.
 * Picking a reason enables the confirm button, whose click submits the report and dismisses the
 * popup. Danmaku reports go through BlockReportSender, which runs a report request and an optional
 * block request and calls back once both have settled; subtitle reports use a single request, and
 * results appear as toasts through the host's adapter.
 */
package tv.danmaku.biliplayer.features.danmaku.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.player.DensityUtils;
import player.PlayerResources;
import app.player.SharedPrefsStore;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;

import java.util.Collection;
import java.util.SortedMap;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.biliplayer.features.danmaku.DanmakuCommentUtils;
import tv.danmaku.biliplayer.features.danmaku.DanmakuHost;
import tv.danmaku.biliplayer.features.danmaku.filter.KeywordPrefs;
import tv.danmaku.biliplayer.features.danmaku.filter.api.KeywordsBlockApiService;
import tv.danmaku.biliplayer.features.danmaku.filter.api.UserKeywordItem;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper;
import tv.danmaku.biliplayer.view.RadioGridGroupV2;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;
import tv.danmaku.videoplayer.core.danmaku.comment.SubtitleComment;

public class DanmakuReportPopup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGridGroupV2.OnItemCheckedListener {
    protected PopupWindow popupWindow;
    private View rootView;
    private RadioGridGroupV2 reasonGroup;
    /**
     * Server-side reason codes, parallel to the labels shown in reasonGroup; bindReasonData fills
     * both from the resource arrays for the current report type.
     */
    private String[] reasonIndexes;
    private CheckBox shieldUserCheckBox;
    /**
     * Host that supplies the activity, player params, danmaku params and config, the toast adapter
     * and event logging.
     */
    private DanmakuHost danmakuContext;
    private tv.danmaku.videoplayer.core.danmaku.comment.Danmaku comment;
    private TextView confirmButton;
    private TextView reportTitle;
    private TextView contentText;
    private NestedScrollView scrollView;
    private int reportType = 0; // 0 代表弹幕 1代表字幕
    /**
     * Slot in reasonIndexes the user chose, or -1 for none; onClick submits only when it lies
     * between 0 and reasonIndexes.length - 1.
     */
    private int selectedIndex = -1;

    /**
     * Builds a danmaku-type popup with no target yet; updateComment must supply a comment first,
     * because onClick returns early on a null comment.
     */
    public DanmakuReportPopup(Context context, DanmakuHost danmakuHost) {
        this(context, null, 0, danmakuHost);
    }

    public DanmakuReportPopup(Context context, Danmaku comment, int reportType, DanmakuHost danmakuHost) {
        // Must be set before initView, since bindReasonData picks the reason arrays, title and
        // shield checkbox visibility from it.
        this.reportType = reportType;
        initView(context);
        this.danmakuContext = danmakuHost;
        this.comment = comment;
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(PlayerResources.Layouts.bili_app_player_user_block_list_grid_layout, null, false);
        contentText = (TextView) contentView.findViewById(PlayerResources.Ids.danmaku_text);
        scrollView = (NestedScrollView) contentView.findViewById(PlayerResources.Ids.nested_report_group);
        reportTitle = (TextView) contentView.findViewById(PlayerResources.Ids.nested_report_title);
        confirmButton = (TextView) contentView.findViewById(PlayerResources.Ids.confirm);
        confirmButton.setOnClickListener(this);
        // Stays disabled until onItemChecked reports a chosen reason.
        confirmButton.setEnabled(false);
        reasonGroup = (RadioGridGroupV2) contentView.findViewById(PlayerResources.Ids.radio_group);
        reasonGroup.setSpanCount(2);
        reasonGroup.setItemCheckedChangeListener(this);
        shieldUserCheckBox = (CheckBox) contentView.findViewById(PlayerResources.Ids.cb_shield_user);
        shieldUserCheckBox.setOnCheckedChangeListener(this);
        rootView = contentView;

        // Labels and codes are bound only after every view lookup above, because bindReasonData
        // writes to reasonGroup, reportTitle and shieldUserCheckBox.
        bindReasonData(context);
    }

    private void bindReasonData(Context context) {
        // A null context skips binding, leaving the labels, codes and selection as they were.
        if (context == null)
            return;

        if (reportType == 0) {
            String[] reasons = context.getResources().getStringArray(PlayerResources.Arrays.danmaku_report_reason);
            reasonIndexes = context.getResources().getStringArray(PlayerResources.Arrays.danmaku_report_index);
            reasonGroup.setData(reasons);

            reportTitle.setText(PlayerResources.Strings.Player_danmaku_report_select_reason);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reasonGroup.getLayoutParams();
            // A negative 5dp top margin pulls the danmaku grid up under its title; the subtitle
            // layout below uses a 12dp gap instead.
            layoutParams.topMargin = -(int)DensityUtils.scaleByDensity(reasonGroup.getContext(), 5);
            reasonGroup.setLayoutParams(layoutParams);
            // The shield checkbox is shown only for danmaku, the only path in submitReport that
            // can block the sender.
            shieldUserCheckBox.setVisibility(View.VISIBLE);
        } else {
            String[] reasons = context.getResources().getStringArray(PlayerResources.Arrays.subtitle_report_reason);
            reasonIndexes = context.getResources().getStringArray(PlayerResources.Arrays.subtitle_report_index);
            reasonGroup.setData(reasons);

            reportTitle.setText(PlayerResources.Strings.Player_subtitle_report_select_reason);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) reasonGroup.getLayoutParams();
            layoutParams.topMargin = (int)DensityUtils.scaleByDensity(reasonGroup.getContext(), 12);
            reasonGroup.setLayoutParams(layoutParams);
            shieldUserCheckBox.setVisibility(View.GONE);
        }
        // Cleared because any old selection pointed into the previous reasonIndexes array.
        selectedIndex = -1;
    }

    @Override
    public void onItemChecked(int position, int index) {
        // A chosen reason turns the confirm button into an enabled white "sure" button, and the
        // reported index is kept for onClick's lookup in reasonIndexes.
        confirmButton.setText(confirmButton.getResources().getString(PlayerResources.Strings.sure));
        confirmButton.setEnabled(true);
        confirmButton.setTextColor(confirmButton.getResources().getColor(PlayerResources.Colors.white));
        selectedIndex = index;
    }

    @Override
    public void onClick(View v) {
        // Both report types need a target with a non-empty userHash; returning here leaves the
        // popup open and the button as it is.
        if (comment == null || TextUtils.isEmpty(comment.userHash))
            return;

        final Context context = confirmButton.getContext();
        int position = selectedIndex;
        BLog.i("report danmaku: " + position);
        // An out-of-range choice, such as -1 right after updateComment, submits nothing, but the
        // popup still closes below.
        if (position >= 0 && position < reasonIndexes.length)
            submitReport(context, reasonIndexes[position]);
        // Greys out confirm again, so the next show needs a fresh reason check to re-enable it.
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(context.getResources().getColor(PlayerResources.Colors.white_alpha20));
        popupWindow.dismiss();
    }

    /**
     * Re-targets a reused popup: the grid choice is always cleared, but the reason lists are
     * rebuilt only when the report type changes.
     */
    public void updateComment(Danmaku comment, int reportType) {
        this.comment = comment;
        reasonGroup.reset();
        if (this.reportType != reportType) {
            this.reportType = reportType;
            if (confirmButton != null)
                bindReasonData(confirmButton.getContext());
        }
        // Cleared even when the type is unchanged, so a choice made for the previous comment
        // cannot be submitted for this one.
        selectedIndex = -1;
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(confirmButton.getResources().getColor(PlayerResources.Colors.white_alpha20));
        }
        if (comment != null && contentText != null) {
            contentText.setText(comment.getText());
        }
    }

    /**
     * Scrolls reused content back to the top, creates the window on first use, then either
     * refreshes a showing window or opens it limited to the anchor and screen mode.
     */
    public void show(View anchorView, PlayerScreenMode screenMode) {
        if (scrollView != null)
            scrollView.scrollTo(0, 0);
        createPopup(rootView, screenMode);
        if (popupWindow.isShowing())
            popupWindow.update();
        else {
            int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
            // Vertical fullscreen gets a fixed 380dp-high popup; every other mode fills the parent
            // height.
            if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(screenMode)) {
                popupHeight = (int) DensityUtils.scaleByDensity(rootView.getContext(), 380);
            }
            PlayerPopupHelper.showPopupWindowLimited(popupWindow, screenMode, anchorView, popupHeight);
        }
        // Restores the shield checkbox from the key_shield_checked preference; setChecked fires
        // onCheckedChanged only when the state actually changes.
        boolean shieldChecked = SharedPrefsStore.getInstance().getBoolean(
                danmakuContext.getActivity(), "key_shield_checked", false);
        shieldUserCheckBox.setChecked(shieldChecked);
    }

    /**
     * Dismisses the window and clears the grid and confirm button, but keeps the current comment
     * and report type.
     */
    public void reset() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (reasonGroup != null) {
            reasonGroup.reset();
        }
        if (confirmButton != null) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(confirmButton.getResources().getColor(PlayerResources.Colors.white_alpha20));
        }
    }


    /**
     * The window is created once, with the screen mode of the first call, and reused afterwards;
     * the popup event is logged on every show.
     */
    private void createPopup(View contentView, PlayerScreenMode screenMode) {
        if (popupWindow == null) {
            popupWindow = PlayerPopupHelper.createPopupWindowWithView(screenMode, contentView);
        }
        reportEvent("BasePlayerEventPopupWindow");
    }

    private void submitReport(Context context, String index) {
        if (comment == null)
            return;

        Danmaku danmaku = comment;
        final String hash = danmaku.userHash;
        PlayerParams params = getPlayerParams();
        // The cid falls back to 0 when any link from params to resolveParams is missing.
        long cid = params != null && params.videoParams != null &&
                params.videoParams.resolveParams != null ? params.videoParams.resolveParams.mCid : 0L;
        if (reportType == 0) {
            // The checkbox is read at submit time, and that value decides both whether a block
            // request is sent and which result toast is shown.
            final boolean shieldUser = shieldUserCheckBox.isChecked();
            BlockReportSender.sendRequests(context, danmakuContext, cid, hash, index, shieldUser, danmaku, new BlockReportSender.ResultListener() {
                @Override
                public void onResult(GeneralResponse<String> reportResponse, GeneralResponse<String> blockResponse) {
                    Activity activity = danmakuContext.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // A request counts as successful only with a non-null response and code 0.
                    // Both succeeding gives a success toast, both failing a generic failure, and
                    // exactly one failing gives that request's server message or a fallback
                    // string. Example: block code 0 with report null leaves reportResponse.message
                    // unread, message "" and so the report-failed string.
                    if (shieldUser) {
                        boolean isReportSuccess = reportResponse != null && reportResponse.code == 0;
                        boolean isBlockSuccess = blockResponse != null && blockResponse.code == 0;
                        long mid = BiliAccount.getInstance(activity).getMid();
                        // The local keyword record is saved only after the server confirms the
                        // block and the account mid is not negative.
                        if (isBlockSuccess && mid >= 0) {
                            KeywordPrefs.saveUserKeyword(activity, new UserKeywordItem(mid, 2, danmaku.danmakuId));
                        }
                        String message = "";
                        if (isBlockSuccess && !isReportSuccess) {
                            message = reportResponse != null ? reportResponse.message : "";
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getString(PlayerResources.Strings.Player_danmaku_block_report_failed);
                            }
                        }
                        if (!isBlockSuccess && isReportSuccess) {
                            message = blockResponse != null ? blockResponse.message : "";
                            if (TextUtils.isEmpty(message)) {
                                message = activity.getString(PlayerResources.Strings.Player_danmaku_block_user_failed);
                            }
                        }
                        if (!isBlockSuccess && !isReportSuccess) {
                            message = activity.getString(PlayerResources.Strings.Player_danmaku_block_operator_failed);
                        }
                        if (isBlockSuccess && isReportSuccess) {
                            message = activity.getString(PlayerResources.Strings.Player_danmaku_block_operator_success);
                        }
                        PlayerToastFactory.postShow(danmakuContext.getAdapter(), PlayerToastFactory.createLeftToast((CharSequence) message));
                    } else {
                        // Without shielding, any non-null report response counts as success; a
                        // null one (the onError path) shows the failure toast.
                        if (reportResponse != null) {
                            PlayerToastFactory.postShow(danmakuContext.getAdapter(),
                                    PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_block_report_success));
                        } else {
                            PlayerToastFactory.postShow(danmakuContext.getAdapter(),
                                    PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_block_report_failed));
                        }
                    }
                }

                // Results are dropped once the activity is missing, finishing or destroyed;
                // isDestroyed exists only from API 17, hence the version check.
                @Override
                public boolean isCancelled() {
                    Activity activity = danmakuContext.getActivity();
                    return activity == null || activity.isFinishing()
                            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
                }
            });
        } else {
            // Subtitle reports send the hash as a numeric user id and the reason code as an int,
            // keeping 0 for whatever fails to parse. Example: hash "123" and code "x" give userId
            // 123 and reasonId 0, because the hash is parsed before the exception.
            long userId = 0L;
            int reasonId = 0;
            try {
                userId = hash != null ? Long.parseLong(hash) : 0L;
                reasonId = index != null ? Integer.parseInt(index) : 0;
            } catch (NumberFormatException e) {
                // keep the defaults
            }
            // Time and duration are divided by 1000 to send start and end seconds; the cast
            // expects a SubtitleComment whenever the report type is not 0.
            float startSeconds = danmaku.time / 1000;
            float endSeconds = startSeconds + ((SubtitleComment) danmaku).duration / 1000;
            ServiceFactory.createService(KeywordsBlockApiService.class)
                    .reportSubtitle(BiliAccount.getInstance(context).getAccessKey(), cid,
                            userId, reasonId, startSeconds, endSeconds, danmaku.text)
                    .enqueue(new Callback<GeneralResponse<String>>() {
                        @Override
                        public void onResponse(Call<GeneralResponse<String>> call, Response<GeneralResponse<String>> response) {
                            GeneralResponse body;
                            // Only a body with code 0 shows success; a missing body, a non-zero
                            // code or a transport failure all show the failure toast.
                            if (response != null && (body = response.body()) != null) {
                                if (body.code == 0) {
                                    PlayerToastFactory.postShow(
                                            danmakuContext.getAdapter(),
                                            PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_subtitle_report_success));
                                } else {
                                    PlayerToastFactory.postShow(
                                            danmakuContext.getAdapter(),
                                            PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_subtitle_report_failed));
                                }
                            } else {
                                PlayerToastFactory.postShow(
                                        danmakuContext.getAdapter(),
                                        PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_subtitle_report_failed));
                            }
                        }

                        @Override
                        public void onFailure(Call<GeneralResponse<String>> call, Throwable throwable) {
                            PlayerToastFactory.postShow(
                                    danmakuContext.getAdapter(),
                                    PlayerToastFactory.createLeftToastFromRes(PlayerResources.Strings.Player_danmaku_subtitle_report_failed));
                        }
                    });
        }
    }

    /**
     * Joins the report request and the optional block request so the listener runs with both
     * responses once both have settled.
     */
    private static class BlockReportSender {
        interface ResultListener {
            void onResult(GeneralResponse<String> reportResponse, GeneralResponse<String> blockResponse);
            boolean isCancelled();
        }

        private static void sendRequests(final Context context, final DanmakuHost danmakuContext,
                  final long cid, final String hash, final String index, final boolean shieldUser,
                  final Danmaku danmaku, final ResultListener listener) {

            // Slot 0 tracks the report request and slot 1 the block request; a slot's response
            // stays null when its request fails.
            final boolean[] requestFlags = new boolean[]{false, false};
            final GeneralResponse[] responses = new GeneralResponse[2];

            // Without shielding the block slot is marked done up front, so the report callback
            // alone delivers the result with a null block response.
            if (!shieldUser)
                requestFlags[1] = true;

            // report
            ServiceFactory.createService(KeywordsBlockApiService.class)
                    .report(BiliAccount.getInstance(context).getAccessKey(),
                            cid, hash, index)
                    .enqueue(new OkRetroGeneralCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            onResponse((GeneralResponse<String>) o);
                        }

                        public void onResponse(GeneralResponse<String> stringGeneralResponse) {
                            responses[0] = stringGeneralResponse;
                            // The flag is set before checking the other one, so whichever callback
                            // completes second sees both set and delivers the result.
                            requestFlags[0] = true;
                            if (requestFlags[1] && listener != null && !listener.isCancelled())
                                listener.onResult(responses[0], responses[1]);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // An error records completion but leaves the response null, which
                            // onResult treats as a failed request.
                            requestFlags[0] = true;
                            if (requestFlags[1] && listener != null && !listener.isCancelled())
                                listener.onResult(responses[0], responses[1]);
                        }
                    });

            // block danmaku
            if (shieldUser) {
                // The block is applied locally before the server call, so the player hides the
                // sender's danmaku whatever the server answers.
                IDanmakuParams danmakuParams = danmakuContext.getDanmakuParams();
                SortedMap<Long, Collection<Danmaku>> filterMap = DanmakuCommentUtils.getDanmakuFilterMap(danmakuContext.getDanmakuParams());
                if (filterMap != null) {
                    // The filter map is keyed by the comment's time; a new CopyOnWriteArrayList is
                    // created when that time has no entry, and the contains check avoids adding
                    // the same comment twice.
                    Collection<Danmaku> danmakuList = filterMap.get(danmaku.time);
                    if (danmakuList == null) {
                        danmakuList = new CopyOnWriteArrayList<>();
                    }
                    if (!danmakuList.contains(danmaku))
                        danmakuList.add(danmaku);
                    filterMap.put(danmaku.time, danmakuList);
                }
                // The sender's id joins the blocked words, and the full list is pushed to the
                // BLOCK_USER option so the player's filter uses the updated set.
                danmakuParams.getBlockedWords().add(danmaku.danmakuId);
                danmakuContext.getDanmakuConfig().setDanmakuOption(IDanmakuPlayer.DanmakuOptionName.BLOCK_USER,
                        danmakuParams.getBlockedWords().toArray(new String[danmakuParams.getBlockedWords().size()]));
                // The server block uses type 2 with the danmaku id, the same pair later saved
                // locally as a UserKeywordItem.
                ServiceFactory.createService(KeywordsBlockApiService.class)
                        .add(BiliAccount.getInstance(context).getAccessKey(),
                                2, danmaku.danmakuId)
                        .enqueue(new OkRetroGeneralCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                onResponse((GeneralResponse<String>) o);
                            }

                            public void onResponse(GeneralResponse<String> stringGeneralResponse) {
                                responses[1] = stringGeneralResponse;
                                requestFlags[1] = true;
                                if (requestFlags[0] && listener != null && !listener.isCancelled())
                                    listener.onResult(responses[0], responses[1]);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                requestFlags[1] = true;
                                if (requestFlags[0] && listener != null && !listener.isCancelled())
                                    listener.onResult(responses[0], responses[1]);
                            }
                        });
            }
        }

    }


    private PlayerParams getPlayerParams() {
        return danmakuContext.getPlayerParams();
    }


    /**
     * Forwards the event name and arguments to the host's logInfo.
     */
    private void reportEvent(String event, Object... args) {
        danmakuContext.logInfo(event, args);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hands the new checked state to the preference store under key_shield_checked, the same
        // key show reads back.
        SharedPrefsStore.getInstance().hasBoolean(danmakuContext.getActivity(),
                "key_shield_checked", isChecked);
    }

}
