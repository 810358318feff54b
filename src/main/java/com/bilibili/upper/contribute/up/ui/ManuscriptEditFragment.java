/*
 * Keeps a video submission form in step with one serializable ViewData object. onCreate takes that
 * object from the saved state, then from the arguments, and otherwise creates a new one.
 * onCreateView binds the widgets and listeners and starts an asynchronous preview-data request,
 * and onViewCreated pushes ViewData back into the views through restoreViewData. User edits reach
 * ViewData either at once through listeners or in bulk through saveViewData, which getViewData and
 * onSaveInstanceState call before handing the object out. Tags, video list, cover, location,
 * lottery and vote are edited in other screens opened for a result, and onActivityResult folds
 * each answer back. The fromWhere mode and the can_* flags decide which reports fire and which
 * fields are locked.
 */
package com.bilibili.upper.contribute.up.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ClickDebouncer;
import app.player.CoverCropHelper;
import app.player.DensityUtils2;
import common.EmojiUtils;
import app.player.ErrorLogger2;
import app.player.EventBus4;
import app.player.LocationPermissions;
import app.player.MainRouteLauncher;
import app.player.NetworkMonitor;
import app.player.PartitionDialog;
import app.player.ProviderAuthority;
import common.R;
import app.player.RemoteConfig;
import app.player.TaskExecutors2;
import app.player.ThemeUtils;
import common.TimePicker;
import app.player.ToastHelper;
import app.player.UploadReporter;
import app.player.UploadFragment;
import app.player.VideoBizSourceResolver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.VideoEditManager;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.FileInfo;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;
import com.bilibili.upper.activity.EditThumbActivity;
import com.bilibili.upper.activity.EditVideoListActivity;
import com.bilibili.upper.api.bean.Child;
import com.bilibili.upper.api.bean.TypeMeta;
import com.bilibili.upper.api.bean.VideoDetail;
import com.bilibili.studio.videoeditor.DefaultEditCallback;
import com.bilibili.upper.contribute.up.api.ArchiveApiService;
import com.bilibili.upper.contribute.up.entity.EditDesc;
import com.bilibili.upper.contribute.up.entity.FileEditorInfo;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.contribute.up.entity.TagJsParam;
import com.bilibili.upper.contribute.up.entity.TagJsResponse;
import com.bilibili.upper.contribute.up.entity.preview.CusTip;
import com.bilibili.upper.contribute.up.entity.preview.PreviewData;
import com.bilibili.upper.contribute.up.entity.preview.Tip;
import com.bilibili.upper.contribute.up.entity.preview.Type;
import com.bilibili.upper.contribute.up.entity.preview.TypeChild;
import com.bilibili.upper.contribute.up.entity.preview.VoteEntity;
import com.bilibili.upper.contribute.up.event.EventCancelUpload;
import com.bilibili.upper.cover.editor.CoverEditorState;
import com.bilibili.upper.videoup.VideoUploadTask;
import com.bilibili.upper.widget.CoverEntranceDialog;
import com.bilibili.upper.widget.TagView2;
import com.bilibili.upper.widget.TouchInteceptFrameLayout;
import com.bilibili.upper.widget.input.MentionEditText;
import com.bilibili.upper.widget.text.CenteredImageSpan;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.FlowLayout;
import tv.danmaku.bili.widget.FlowLayoutParams;

/**
 * 稿件编辑 fragment
 */

public class ManuscriptEditFragment extends BaseFragment implements PartitionDialog.OnPartitionSelectedListener{

    /**
     * Holds all form state. It is stored under the key "viewdata" both in the arguments and in the
     * saved state, and the host reads it through getViewData, which first copies the text fields
     * into it.
     */
    ViewData viewData;
    /**
     * Created in onCreate from the attached activity and released in onDestroyView. Cover
     * extraction, cover upload and the description-limit query all go through it, and
     * getVideoFilename reads its activity field to find the host.
     */
    Presenter presenter;
    StaticImageView coverImage;
    TextView partText;

    TextView titleNoticeText;
    View titleNoticePanel;
    EditText titleEdit;
    View zizhiPanel;
    View zhuanzaiPanel;
    View sepPanel;
    View titleLine;

    TextView desCountText;
    TextView whereCountText;
    EditText descEdit;
    TextView titleCountText;
    TextView titlePCountText;
    SwitchCompat dtimeSwitch;
    FlowLayout tagsContainer;
    TextView tagChooseText;
    SwitchCompat zizhiSwitch;
    SwitchCompat chargeSwitch;
    SwitchCompat logoSwitch;
    EditText copyWhereEdit;
    EditText pTitleEdit;
    CheckBox sourceCheck;
    CheckBox copyCheck;
    TouchInteceptFrameLayout chargeWrap;
    TouchInteceptFrameLayout timeWrap;
    TouchInteceptFrameLayout zizhiWrap;
    TouchInteceptFrameLayout logoWrap;
    TextView typeMustText;
    View sourceRow;
    View copyRow;
    TextView sourceText;
    TextView copyText;
    MentionEditText activityEdit;
    TintTextView activityCountText;
    private TextView cusTipText;

    TextView timePublishText;
    TextView headTitleText;
    TextView headDesText;
    View timePublishPanel;
    TextView headTimeText;
    TextView chargeText;
    View chargePanel;
    TextView headPTitleEditText;
    TextView headTagText;
    TextView headPartText;
    TextView headTypeText;
    TextView headLogoText;
    TextView zhuanzaiInfoText;
    TextView zizhiInfoText;
    View playPanel;
    View logoPanel;
    View logoNoticePanel;
    TextView logoNoticeText;
    View logoBlankView;
    View publishBlankView;
    View activityBlankView;
    View moreButtonPanel;
    View moreContentPanel;
    View moreLabelContent;
    View coverChangeView;
    /**
     * Built by initTimePicker once preview data arrives. Until then it is null, and showTimePicker
     * does nothing.
     */
    TimePicker timePicker;
    LinearLayout moreLabelPanel;
    LinearLayout guideVotePanel;
    ImageView addLotteryIcon;
    ImageView addVoteIcon;
    View interactionPanel;

    private LinearLayout locationRoot;
    private TextView locationText;
    private View locationDivider;
    private ImageView locationClose;
    private LinearLayout followRoot;
    private TextView followText;
    private CheckBox followSwitch;

    Activity activity;
    /**
     * Becomes true once an upload result, success or failure, has been applied to the cover. After
     * that, unforced uploads such as the auto-extracted first frame are ignored. clearCover resets
     * it.
     */
    private boolean coverLoaded;
    /**
     * Raised just before applyPreviewData sets logoSwitch from code. The logo listener lowers it
     * on its next call instead of running hideAllPanels. If setChecked does not change the state,
     * the listener is not called, so the flag stays raised until the next user toggle.
     */
    boolean watermarkSwitching = false;

    private View bgmHintText;
    private View bgmDivider;

    private View conventionRoot;
    private CheckBox conventionCheck;
    private TextView conventionText;

    private LinearLayout againPanel;
    private TextView againText;

    /**
     * Dynamic text that the program itself put into activityEdit: topics from the tag page, or the
     * restored upload dynamic. The activity watcher compares the text against it to decide whether
     * the user has edited the dynamic.
     */
    private String lastDynamic;

    /**
     * Remembered by setAgainVisible, so restoreViewData can still show againPanel for third-party
     * entries when the call came before the views existed.
     */
    private boolean   againVisible;

    LinearLayout topVotePanel;
    CheckBox topVoteCheck;

    private static String httpsPrefix = "https://";
    /**
     * Base web pages for creating a lottery or a vote. openLotteryWeb and openVoteWeb append the
     * current config as an encoded query parameter when one exists.
     */
    public static String lotteryUrl = httpsPrefix + "t.video-site.example/lottery/h5/index/#/config";
    public static String voteUrl = httpsPrefix + "t.video-site.example/vote/h5/index/#/create";
    /**
     * Keys under which the lottery and vote highlight patterns are registered on activityEdit.
     */
    public static String lotteryKey = "lottery";
    public static String voteKey = "vote";

    /**
     * Marker that sits in front of a vote title in the dynamic text. It starts as the bare
     * two-character prefix and becomes prefix plus title once a vote is set. The activity watcher
     * treats the vote as removed when the text no longer contains it, and the vote icon span
     * covers its first character.
     */
    private String voteTitleMark = "\u200c\u200b";

    /**
     * Request codes for results handled in onActivityResult. That method also switches on the
     * literal codes 1 (tags), 2 (partition) and 4 (video list), so any new code must avoid those
     * values as well.
     */
    private static final int REQUESTCODE_LOTTERY_EDIT = 5;
    private static final int REQUESTCODE_VOTE_EDIT = 6;
    private static final int REQUESTCODE_COPY_COVER = 2233;
    private static final int REQUESTCODE_OPEN_THUMBEDITOR = 3;
    private static final int REQUESTCODE_SELECT_LOCATION = 1001;
    private static final int REQUESTCODE_PERMISSIONS_LOCATION = 101;


    /**
     * Answers whether the text overflows its box. Example: layout height 300 and inner height 200
     * give maxY 100, so at scrollY 0 the test 0 < 99 returns true. When the content fits, maxY is
     * zero or negative and the result is false. A maxY of exactly 0 is handled first.
     */
    private boolean canScrollText(EditText editText) {
        int vPadding = editText.getCompoundPaddingTop() + editText.getCompoundPaddingBottom();
        int vSpace = editText.getHeight() - vPadding;
        int contentHeight = editText.getLayout().getHeight();
        int scrollY = editText.getScrollY();
        int maxY = contentHeight - vSpace;
        if (maxY == 0) return false;
        if (scrollY > 0 || scrollY < maxY - 1) return true;
        return false;
    }

    /**
     * While the field's text can scroll, stops the parent from taking the gesture, so dragging
     * scrolls inside the field. The release on ACTION_UP hands later gestures back to the parent.
     * Returning false lets the EditText still handle every event itself.
     */
    private void setTouchIntercept(EditText editText){
        editText.setOnTouchListener((v, event) -> {
            if (v.getId() == editText.getId() && canScrollText(editText)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        });
    }

    /**
     * The ViewData put here is the one onCreate uses when there is no saved state.
     */
    public static ManuscriptEditFragment newInstance(ViewData viewData) {
        Bundle args = new Bundle();
        ManuscriptEditFragment fragment = new ManuscriptEditFragment();
        fragment.setArguments(args);
        args.putSerializable("viewdata", viewData);
        return fragment;
    }

    /**
     * Builds the agreement prefix followed by the convention title. Both the color span and the
     * click span run from the first occurrence of the title to the end of the string. The click
     * opens the URL read from remote config at click time, and updateDrawState removes the default
     * link underline.
     */
    private SpannableString buildConventionText() {
        String convention_text = getString(R.string.upper_convention);
        String prefix = getString(R.string.upper_already_read_agree);
        String target = prefix + convention_text;
        SpannableString ss = new SpannableString(target);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.pink)),
                ss.toString().indexOf(convention_text), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MainRouteLauncher.openUri(getApplicationContext(), RemoteConfig.getInstance().getString("uper_convention_url"));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, ss.toString().indexOf(convention_text), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Keeps the activity reference. onDestroyView sets it back to null, and the API callbacks use
     * that null as their cancel signal.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * ViewData comes from the saved state first, then from the arguments, and only then from a
     * fresh instance, so a recreated fragment keeps the user's edits rather than the original
     * arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new Presenter(activity);
        if(savedInstanceState!=null){
            viewData = (ViewData) savedInstanceState.get("viewdata");
        }
        if(viewData == null){
            Bundle arguments = getArguments();
            if(arguments != null)
            viewData = (ViewData) arguments.get("viewdata");
        }
        if(viewData == null){
            viewData = new ViewData();
        }
        // Decides whether the cover editor draft is kept. It must run after viewData is set,
        // because later cover actions read that draft.
        toggleCoverEditor(savedInstanceState);
    }

    /**
     * A first creation discards any stored cover-editor draft. A recreation reloads it, so cover
     * edits made before a process or configuration restart survive.
     */
    private void toggleCoverEditor(@Nullable Bundle savedInstanceState) {
        if(savedInstanceState == null){
            CoverEditorState.Accessor.getState().clearApplyDraft(getContext());
        } else {
            CoverEditorState.Accessor.getState().loadApplyDraft(getContext());
        }
    }

    /**
     * Fetches preview data with the account's access key. isCanceled returns true once the view
     * has been destroyed, so a late response is dropped. A response without typelist, and any
     * error, are ignored without telling the user.
     */
    public void loadPreviewData(Context context){
        String access_key = BiliAccount.getInstance(context).getAccessKey();

        ArchiveApiService archiveApiService = ServiceFactory.createService(ArchiveApiService.class);
        archiveApiService.getPreviewData(access_key).enqueue(new ApiCallback<PreviewData>() {
            @Override
            public boolean isCanceled() {
                return activity==null;
            }

            @Override
            public void onSuccess(@Nullable PreviewData data) {
                if (data != null && data.typelist != null) {
                    applyPreviewData(data);
                }
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Merges server preview data into ViewData and the views: partition list, watermark,
     * publish-time window, tips, lottery/vote modules and the follow suggestion. It touches views
     * directly, so it must only run after onCreateView has bound them.
     */
    private void applyPreviewData(PreviewData data){
        viewData.typelist = data.typelist;
        // Filters the list in place. The list is now shared with viewData, so hidden entries never
        // reach the partition selector.
        removeHiddenTypes(viewData.typelist);

        // When the server sends no watermark, a default at position 2 with state 1 is created.
        // That state turns the logo switch on below.
        if(data.waterMark == null){
            data.waterMark = new RequestAdd.WaterMark();
            data.waterMark.position = 2;
            data.waterMark.state = 1L;
        }

        viewData.waterMark = data.waterMark;


        // Only ever switches logo on. A logo that was already enabled in restored state stays
        // enabled even if the server's state is 0.
        if(viewData.waterMark != null && viewData.waterMark.state == 1L) {
            viewData.logo = true;
        }
        // Raised so the listener fired by the next line does not dismiss the one-time hints.
        watermarkSwitching = true;
        logoSwitch.setChecked(viewData.logo);


        // Server times are in seconds and Date/Calendar need milliseconds. For example, a deftime
        // of 1600000000 becomes 1600000000000.
        viewData.timeStart = data.myinfo.deftime * 1000L;
        viewData.timeEnd = data.myinfo.deftime_end * 1000L;
        viewData.timeMsg = data.myinfo.deftime_msg;
        for(Type first:viewData.typelist){
            for(TypeChild typeChild:first.typeChildren){
                if(typeChild.id == viewData.currentTypeId){
                    viewData.titleNotice = typeChild.notice;
                    viewData.partName = first.name + "-" + typeChild.name;
                    viewData.currentTypeCopyRight = typeChild.copy_right;
                    break;
                }
            }
        }
        if(!TextUtils.isEmpty(viewData.partName))
        partText.setText(viewData.partName);
        // Rebuilds the picker with the server window. The saved timeSelect is the date shown
        // first.
        initTimePicker(viewData.timeStart, viewData.timeEnd, viewData.timeSelect);

        viewData.tip = data.tip;
        viewData.cus_tip = data.cus_tip;
        showCusTip(data.cus_tip);
        // Only upload mode reads the lottery/vote module switches. A missing moduleShow hides both
        // icons and the whole interaction panel.
        if(viewData.fromWhere == ViewData.WHERE_UPLOAD) {
            viewData.moduleShowLottery = data.moduleShow != null && data.moduleShow.lottery;
            viewData.moduleShowVote = data.moduleShow != null && data.moduleShow.vote;
            addLotteryIcon.setVisibility(viewData.moduleShowLottery ? View.VISIBLE : View.GONE);
            addVoteIcon.setVisibility(viewData.moduleShowVote ? View.VISIBLE : View.GONE);
            interactionPanel.setVisibility(viewData.moduleShowLottery || viewData.moduleShowVote ? View.VISIBLE : View.GONE);
        }

        // Offers only the first recommended account. Its id is stored as a Long in the switch tag,
        // where the followSwitch listener reads it back into follow_mids. The switch's initial
        // state follows should_follow == 1.
        if(data.rec_friends != null && data.rec_friends.size() > 0) {
            followRoot.setVisibility(View.VISIBLE);
            followText.setText(data.rec_friends.get(0).comment);
            followSwitch.setTag(Long.valueOf(data.rec_friends.get(0).mid));
            followSwitch.setChecked(data.rec_friends.get(0).should_follow==1);
        } else {
            followRoot.setVisibility(View.GONE);
        }
        //save preview data in preference
        String preview_data = JSON.toJSONString(data);
        BiliPreferences.getInstance(getApplicationContext()).putString("upper_preview_data", preview_data);
    }

    /**
     * Hides the tip row when there is no tip or its link is empty. An empty content falls back to
     * a default string. A tap opens the link and reports the feedback click.
     */
    private void showCusTip(CusTip cusTip) {
        if (cusTip == null||TextUtils.isEmpty(cusTip.link)){
            cusTipText.setVisibility(View.GONE);
        }else {
            cusTipText.setVisibility(View.VISIBLE);
            cusTipText.setText(TextUtils.isEmpty(cusTip.content) ? getString(R.string.upper_manuscript_submission_tip) : cusTip.content);
            cusTipText.setOnClickListener(v -> {
                MainRouteLauncher.openUri(getApplicationContext(), cusTip.link);
                UploadReporter.reportBottomFeedbackClick();
            });
        }
    }

    /**
     * Walks both levels from the end, so removing an item never shifts the index of one still to
     * be visited. Children are filtered even when their parent is removed.
     */
    private void removeHiddenTypes(List<Type> list) {
        for(int i=list.size()-1;i>=0;i--){
            Type first = list.get(i);
            if(!first.show){
                list.remove(i);
            }
            for(int j=first.typeChildren.size()-1;j>=0 ;j--){
                if(!first.typeChildren.get(j).show)
                first.typeChildren.remove(j);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_upper_manuscripts_edit, container, false);

        coverImage = (StaticImageView) view.findViewById(R.id.iv);
        //分段重编-再次编辑
        againPanel = (LinearLayout) view.findViewById(R.id.fragment_manuscript_edit_again_ll);
        againText = (TextView) view.findViewById(R.id.fragment_manuscript_edit_again_tv);
        // Starts the video editor on the single local file at index 0, with the caller tag
        // "contribution".
        againText.setOnClickListener((v)->{
            EditVideoInfo editVideoInfo = new EditVideoInfo();
            editVideoInfo.setCaller("contribution");
            List<FileInfo> fileList = new ArrayList<>();
            fileList.add(new FileInfo(viewData.localFilePath, 0));
            editVideoInfo.setVideoList(fileList);
            DefaultEditCallback customise = new DefaultEditCallback(getContext());
            VideoEditManager.getInstance().startEdit(getContext(),editVideoInfo,customise);
        });
        coverChangeView = (View) view.findViewById(R.id.tv_cover_change);
        partText = (TextView) view.findViewById(R.id.tv_part);
        headPartText = (TextView) view.findViewById(R.id.head_tv_part);

        tagChooseText = (TextView) view.findViewById(R.id.tv_tag_choose);
        headTagText = (TextView) view.findViewById(R.id.head_tv_tag);
        tagsContainer = (FlowLayout) view.findViewById(R.id.tags_container);

        headTypeText = (TextView) view.findViewById(R.id.head_tv_type);

        zizhiPanel = (View) view.findViewById(R.id.panel_zizhi);
        zhuanzaiPanel = (View) view.findViewById(R.id.panel_zhuanzai);
        sepPanel = view.findViewById(R.id.panel_p);

        titleLine = view.findViewById(R.id.v_title_line);
        titleCountText = (TextView) view.findViewById(R.id.tv_title_count);
        titlePCountText = (TextView) view.findViewById(R.id.tv_title_p_count);
        titleEdit = (EditText) view.findViewById(R.id.et_title);
        headTitleText = (TextView) view.findViewById(R.id.head_tv_title);
        titleNoticeText = (TextView) view.findViewById(R.id.tv_title_notice);
        titleNoticePanel = (View) view.findViewById(R.id.fv_title_notice);

        desCountText = (TextView) view.findViewById(R.id.tv_des_count);
        whereCountText = (TextView) view.findViewById(R.id.tv_where_count);

        descEdit = (EditText) view.findViewById(R.id.et_desc);
        headDesText = (TextView) view.findViewById(R.id.head_tv_des);

        zizhiSwitch = (SwitchCompat) view.findViewById(R.id.sw_zizhi);
        dtimeSwitch = (SwitchCompat) view.findViewById(R.id.sw_dtime);

        copyWhereEdit = (EditText) view.findViewById(R.id.et_copy_where);
        pTitleEdit = (EditText) view.findViewById(R.id.et_p_title);

        zizhiInfoText = (TextView) view.findViewById(R.id.tv_zizhi_info);
        zhuanzaiInfoText = (TextView) view.findViewById(R.id.tv_zhuanzai_info);
        timePublishText = (TextView) view.findViewById(R.id.tv_time_publish);


        sourceCheck = (CheckBox) view.findViewById(R.id.cb_source);
        copyCheck = (CheckBox) view.findViewById(R.id.cb_copy);

        timePublishPanel = (View) view.findViewById(R.id.panel_time_publish);
        headTimeText = (TextView) view.findViewById(R.id.head_tv_time);
        chargeText = (TextView) view.findViewById(R.id.tv_charge);
        chargeSwitch = (SwitchCompat) view.findViewById(R.id.sw_charge);
        chargeWrap = (TouchInteceptFrameLayout) view.findViewById(R.id.sw_charge_wrap);
        zizhiWrap = (TouchInteceptFrameLayout) view.findViewById(R.id.sw_zizhi_wrap);
        timeWrap = (TouchInteceptFrameLayout) view.findViewById(R.id.sw_time_wrap);
        logoWrap = (TouchInteceptFrameLayout) view.findViewById(R.id.sw_logo_wrap);
        chargePanel = (View) view.findViewById(R.id.panel_charge);
        headPTitleEditText = (TextView) view.findViewById(R.id.head_tv_p_title_edit);
        playPanel = (View) view.findViewById(R.id.panel_play);

        logoNoticePanel = (View) view.findViewById(R.id.lv_logo_notice);
        logoNoticeText = (TextView) view.findViewById(R.id.tv_logo_notice);

        logoPanel = (View) view.findViewById(R.id.lv_logo);
        logoSwitch = (SwitchCompat) view.findViewById(R.id.sc_logo);
        headLogoText = (TextView) view.findViewById(R.id.head_tv_logo);
        logoBlankView = (View) view.findViewById(R.id.lv_logo_blank);
        publishBlankView = (View) view.findViewById(R.id.v_publish_blank);
        activityBlankView = (View) view.findViewById(R.id.lv_activity_blank);
        moreButtonPanel = (View) view.findViewById(R.id.rv_more);
        moreLabelContent = (View) view.findViewById(R.id.lv_more_lable_content);
        moreContentPanel = (View) view.findViewById(R.id.lv_more_content);
        typeMustText = (TextView) view.findViewById(R.id.type_must);
        sourceRow = (View) view.findViewById(R.id.rv_source);
        copyRow = (View) view.findViewById(R.id.rv_copy);
        sourceText = (TextView) view.findViewById(R.id.tv_source);
        copyText = (TextView) view.findViewById(R.id.tv_copy);

        activityEdit = (MentionEditText) view.findViewById(R.id.et_activity);
        guideVotePanel = (LinearLayout) view.findViewById(R.id.ll_guide_vote);
        moreLabelPanel = (LinearLayout) view.findViewById(R.id.lv_more_label);
        activityCountText = (TintTextView) view.findViewById(R.id.tv_activity_count);
        cusTipText = (TextView)view.findViewById(R.id.tv_tip);
        addLotteryIcon = (ImageView)view.findViewById(R.id.imv_add_lottery);
        addVoteIcon = (ImageView)view.findViewById(R.id.imv_add_vote);
        interactionPanel = view.findViewById(R.id.rl_interaction);

        locationRoot = (LinearLayout) view.findViewById(R.id.ll_lbs_root);
        locationText = (TextView) view.findViewById(R.id.tv_lbs_location);
        locationDivider = (View) view.findViewById(R.id.v_lbs_divider);
        locationClose = (ImageView) view.findViewById(R.id.imv_lbs_close);

        followRoot = (LinearLayout) view.findViewById(R.id.ll_follow_upper);
        followText = (TextView) view.findViewById(R.id.tv_follow_content);
        followSwitch = (CheckBox) view.findViewById(R.id.cb_follow_switch);

        bgmHintText = view.findViewById(R.id.tv_bgm_info_hint);
        bgmDivider = view.findViewById(R.id.v_bgm_info_divider);

        conventionRoot = view.findViewById(R.id.ll_upper_convention);
        conventionCheck = (CheckBox) view.findViewById(R.id.cb_upper_convention);
        conventionText = (TextView) view.findViewById(R.id.tv_upper_convention);

        topVotePanel = (LinearLayout) view.findViewById(R.id.lv_top_vote);
        topVoteCheck = (CheckBox) view.findViewById(R.id.cb_top_vote);

        // Started only after all findViewById calls, because applyPreviewData writes into these
        // views. The response is asynchronous and may arrive after restoreViewData has run in
        // onViewCreated.
        loadPreviewData(getContext());

        // Only these three multi-line fields get scroll interception. The dynamic field does not.
        setTouchIntercept(descEdit);
        setTouchIntercept(copyWhereEdit);
        setTouchIntercept(titleEdit);

        // Asks for storage permission (request code 16) first. The continuation runs on the UI
        // executor and opens the cover flow only if the request was neither cancelled nor failed
        // and the tap was not a rapid repeat.
        coverChangeView.setOnClickListener(view1 -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitCoverClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyCoverClick();
            }
            PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, 16, R.string.dialog_msg_request_storage_permissions_for_pictures).continueWith(task -> {
                if (!task.isCancelled() && !task.isFaulted() && !ClickDebouncer.isRapidClick()) {
                    onCoverEditClick();
                }
                return null;
            }, TaskExecutors2.uiExecutor());
        });

        // Opens the local video in an external player through a FileProvider content URI with a
        // read grant. When no player exists, startActivity throws and a toast is shown instead.
        // Nothing happens without a local path.
        playPanel.setOnClickListener(view12 -> {
            hideAllPanels();
            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitPreviewClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyPreviewClick();
            }
            if(!TextUtils.isEmpty(viewData.localFilePath)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = FileProvider.getUriForFile(activity, ProviderAuthority.getUpperProviderAuthority(activity), new File(viewData.localFilePath));
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastHelper.showShort(activity, R.string.upper_without_default_player);
                }
            }
        });

        // Only edit mode reports this tap. The upload branch is empty.
        partText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideAllPanels();
                if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                    UploadReporter.reportModifyZoneClick();
                }
                openTypePicker();
            }
        });
        // Titles are counted against 80 characters. The counter only turns red when the limit is
        // passed and does not block input.
        setImeDoneAction(titleEdit);
        bindLengthCounter(titleEdit, titleCountText, 80);

        titleEdit.setOnClickListener(view18 -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTitleClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTitleClick();
            }

        });

        // Prefills the title before restoreViewData runs, so argument-supplied titles appear at
        // once.
        if (!TextUtils.isEmpty(viewData.title)) {
            titleEdit.setText(viewData.title);
        }

        titleEdit.setOnFocusChangeListener((v, hasfocus) -> {
            if (hasfocus) {
                hideAllPanels();
            }
        });

        activityEdit.setOnFocusChangeListener((v, hasfocus) -> {
            if (hasfocus) {
                hideAllPanels();
            }
            if(viewData.fromWhere == ViewData.WHERE_EDIT){
                UploadReporter.reportModifyBboClick();
            }
        });

        // Keeps the lottery and vote state tied to the text: erasing everything clears both, and
        // deleting the lottery tip or the vote marker clears only the one that disappeared.
        // Clearing the vote also unchecks and hides the top-vote option.
        activityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String dynamic = s.toString();
                if(TextUtils.isEmpty(dynamic)){
                    viewData.lotteryCfg = null;
                    applyLotteryCfg((String) null);
                    viewData.voteTitle = "";
                    viewData.voteId = 0;
                    viewData.voteCfg = "";
                    topVoteCheck.setChecked(false);
                    topVotePanel.setVisibility(View.GONE);
                } else {
                    if(!dynamic.contains(getString(R.string.upper_lottery_tip))){
                        viewData.lotteryCfg = null;
                        applyLotteryCfg((String) null);
                    }
                    if(!dynamic.contains(voteTitleMark)){
                        viewData.voteTitle = "";
                        viewData.voteId = 0;
                        viewData.voteCfg = "";
                        topVoteCheck.setChecked(false);
                        topVotePanel.setVisibility(View.GONE);
                    }
                }

                // Any text that differs from lastDynamic counts as a user edit. Setting
                // lastDynamic itself through setText leaves the flag alone. Once the flag is true,
                // topics returned by the tag page no longer overwrite the dynamic.
                if(TextUtils.isEmpty(lastDynamic) || !lastDynamic.equals(s.toString())){
                    viewData.has_edit_dyn = true;
                }

            }
        });
        // Must be compiled before setupActivityPatterns, further down, reads
        // lotteryPattern.pattern().
        lotteryPattern = Pattern.compile(getString(R.string.upper_lottery_tip));
        bindLengthCounter(descEdit, desCountText, viewData.desc_length);

        descEdit.setOnClickListener(view14 -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitAbstractClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyAbstractClick();
            }

        });

        // Tags can only be chosen once a partition and a title exist, because both are sent to the
        // tag page. The title is copied into viewData first for that reason.
        tagChooseText.setOnClickListener(view13 -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTagClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTagClick();
            }
            viewData.title = titleEdit.getText().toString();
            if (viewData.currentTypeId == 0 || TextUtils.isEmpty(viewData.title)) {
                ToastHelper.showShort(activity, R.string.upper_please_write_partition_title);
                return;
            }
            openTagPicker();
        });
        tagsContainer.setOnClickListener(view15 -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTagClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTagClick();
            }
            viewData.title = titleEdit.getText().toString();
            if (viewData.currentTypeId == 0 || TextUtils.isEmpty(viewData.title)) {
                ToastHelper.showShort(activity, R.string.upper_please_write_partition_title);
                return;
            }

            openTagPicker();
        });

        // Applied before the checkbox listeners below are attached, so the setChecked calls inside
        // do not trigger reports or the partition check.
        applyCopyrightChoice(viewData.copyrightChoosed);

        // Works like one half of a radio pair. Checking it selects choice 1 (self-made) and
        // disables this box, so the only way to switch is to check copyCheck. It is rejected with
        // a toast and unchecked while no partition is selected.
        sourceCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTypeClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTypeClick();
            }
            if (TextUtils.isEmpty(viewData.partName)) {
                ToastHelper.showShort(activity, R.string.upper_select_partition_first);
                sourceCheck.setChecked(false);
                return;
            }
            if (isChecked) {
                viewData.copyrightChoosed = 1;
                if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                    // Upload always starts self-made videos with reprint forbidden. Edit mode does
                    // so only when the server allows changing that option.
                    viewData.copyrightNoReprint = true;
                } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                    if (viewData.can_no_reprint) {
                        viewData.copyrightNoReprint = true;
                    }
                }
                applyCopyrightChoice(1);
                sourceCheck.setEnabled(false);
                copyCheck.setEnabled(true);
                logoPanel.setVisibility(View.VISIBLE);
            }
        });
        // Mirror of sourceCheck for choice 2 (reprint): it hides the logo panel and re-enables
        // sourceCheck.
        copyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTypeClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTypeClick();
            }
            if (TextUtils.isEmpty(viewData.partName)) {
                copyCheck.setChecked(false);
                ToastHelper.showShort(activity, R.string.upper_select_partition_first);
                return;
            }
            if (isChecked) {
                viewData.copyrightChoosed = 2;
                applyCopyrightChoice(2);
                sourceCheck.setEnabled(true);
                copyCheck.setEnabled(false);
                logoPanel.setVisibility(View.GONE);
            }
        });
        // These two info links show fixed explanatory dialogs through showAlert.
        zizhiInfoText.setOnClickListener(view16 -> showAlert("打开该选项会在视频播放页中显示\"未经作者授权禁止转载\"字样"));
        zhuanzaiInfoText.setOnClickListener(view17 -> showAlert("转载来源会显示在视频播放页的简介中"));

        // Expands the extra options for good. showMore is saved as false, so restoreViewData keeps
        // them expanded after recreation.
        moreButtonPanel.setOnClickListener(view19 -> {
            UploadReporter.reportMoreClick();
            hideAllPanels();
            moreButtonPanel.setVisibility(View.GONE);
            moreLabelContent.setVisibility(View.GONE);
            moreContentPanel.setVisibility(View.VISIBLE);
            viewData.showMore = false;
        });

        // The reprint-source field gets a 200-character counter, and a second watcher mirrors
        // every change into viewData at once.
        bindLengthCounter(copyWhereEdit, whereCountText, 200);
        copyWhereEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                viewData.copyrightZhuanzaiFrom = s.toString();
            }
        });


        // Turning scheduled publishing on opens the picker. Turning it off resets timeSelect to 0,
        // which means no scheduled time, hides the time row and matches the publish spacer to the
        // charge panel's visibility.
        dtimeSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportSubmitTimeClick();
            } else if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyTimeClick();
            }
            if (aBoolean) {
                showTimePicker();
            } else {
                viewData.timeSelect = 0;
                timePublishPanel.setVisibility(View.GONE);
                activityBlankView.setVisibility(View.VISIBLE);
                publishBlankView.setVisibility(chargePanel.getVisibility());

            }
        });

        timePublishText.setOnClickListener(view110 -> {
            hideAllPanels();

            showTimePicker();
        });

        // Self-made "no reprint" and charge values are mirrored into viewData as soon as they
        // change.
        zizhiSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            hideAllPanels();

            viewData.copyrightNoReprint = aBoolean;
        });

        chargeSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            hideAllPanels();

            if (viewData.fromWhere == ViewData.WHERE_EDIT){
                UploadReporter.reportModifyChargeClick();
            }
            viewData.openElec = aBoolean;
        });
        // Writes the logo choice into both logo and waterMark.state, and shows a notice naming the
        // watermark corner. Positions 1 to 4 each pick one of four corner labels. Any other value
        // keeps the first label.
        logoSwitch.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            if(viewData.fromWhere == ViewData.WHERE_UPLOAD) {
                UploadReporter.reportWatermarkClick(aBoolean ? 1 : 2);
            }

            if(watermarkSwitching){
                watermarkSwitching = false;
            } else {
                hideAllPanels();
            }
            viewData.logo = aBoolean;
            if(viewData.waterMark != null) {
                viewData.waterMark.state = aBoolean ? 1 : 0;
            }
            if (aBoolean && viewData.waterMark != null) {
                logoBlankView.setVisibility(View.GONE);
                logoNoticePanel.setVisibility(View.VISIBLE);
                String rem = "左上";
                switch (viewData.waterMark.position) {
                    case 1:
                        rem = "左上";
                        break;
                    case 2:
                        rem = "右上";
                        break;
                    case 3:
                        rem = "左下";
                        break;
                    case 4:
                        rem = "右下";
                        break;
                }
                logoNoticeText.setText(getString(R.string.upper_logo_tip, rem));
            } else {
                logoBlankView.setVisibility(View.VISIBLE);
                logoNoticePanel.setVisibility(View.GONE);
            }
        });


        // The per-part title uses the same 80-character counter as the main title.
        bindLengthCounter(pTitleEdit, titlePCountText, 80);
        setImeDoneAction(pTitleEdit);
        // Writes the part title being edited into the last video before the list opens, so the
        // list screen shows the change.
        headPTitleEditText.setOnClickListener(view111 -> {
            hideAllPanels();
            if (viewData.fromWhere == ViewData.WHERE_EDIT) {
                UploadReporter.reportModifyMultiClick();
            }
            if (pTitleEdit.getText() != null) {
                String title = pTitleEdit.getText().toString();
                if (!TextUtils.isEmpty(title) && viewData.videos != null && viewData.videos.size() > 0) {
                    viewData.videos.get(viewData.videos.size() - 1).title = title;
                }
            }
            openVideoList();
        });

        // Makes sepPanel match a restored multi-video list before restoreViewData runs.
        updateSepPanel();
        // Edit mode re-adds the stored local file to the video list, unless an entry with that
        // path already exists.
        if (viewData.fromWhere == ViewData.WHERE_EDIT && viewData.localFilePath != null) {
            setLocalFile(viewData.localFilePath, null);
        }

        // Needs lotteryPattern and any restored voteTitle, both of which are set by this point.
        setupActivityPatterns();

        moreLabelPanel.setOnClickListener(v -> {
            hideAllPanels();
            hideMoreLabel();
        });

        guideVotePanel.setOnClickListener(v -> {
            hideAllPanels();
            hideVoteGuide();
        });

        // The dynamic text is counted against 233 characters.
        bindLengthCounter(activityEdit, activityCountText, 233);
        addLotteryIcon.setOnClickListener(v -> {
            hideAllPanels();
            openLotteryWeb();
        });
        addVoteIcon.setOnClickListener(v -> {
            hideAllPanels();
            openVoteWeb();
        });

        // The picker opens only with location permission. Otherwise the system request comes back
        // through onRequestPermissionsResult under REQUESTCODE_PERMISSIONS_LOCATION.
        locationText.setOnClickListener(v -> {
            hideAllPanels();
            if (PermissionHelper.hasPermissions(getApplicationContext(), LocationPermissions.LOCATION_PERMISSIONS)) {
                openLocationPicker();
            } else {
                requestPermissions(LocationPermissions.LOCATION_PERMISSIONS, REQUESTCODE_PERMISSIONS_LOCATION);
            }
        });
        locationClose.setOnClickListener(v -> resetLocation());

        // A checked box yields a one-element array holding the account id from the tag. An
        // unchecked box, or a tag that is not a Long, yields null.
        followSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewData.follow_mids = isChecked&&(followSwitch.getTag() instanceof Long)? new long[]{((Long) followSwitch.getTag()).longValue()}:null;
        });

        // The listener is attached before the default check, so agreeUpperConvention becomes true
        // right away.
        conventionCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewData.agreeUpperConvention = isChecked;
        });
        conventionCheck.setChecked(true);
        conventionText.setMovementMethod(LinkMovementMethod.getInstance());
        conventionText.setText(buildConventionText());
        conventionText.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // The agreement row appears only when remote config supplies a convention URL.
        conventionRoot.setVisibility(TextUtils.isEmpty(RemoteConfig.getInstance()
                .getString("uper_convention_url"))?View.GONE:View.VISIBLE);

        topVoteCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewData.topVote = isChecked;
        });

        // Top-vote is offered only in upload mode and only after a vote is attached. Edit mode
        // always hides it.
        if(viewData.fromWhere==ViewData.WHERE_UPLOAD){
            topVotePanel.setVisibility(viewData.voteId==0?View.GONE:View.VISIBLE);
            topVoteCheck.setChecked(viewData.topVote);
        } else {
            topVotePanel.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * With no earlier input image, or while the muxer is busy, it goes straight to the thumbnail
     * editor. Otherwise a dialog offers two paths: crop the image already picked, or pick again.
     * has_pick_cover reports which situation applied.
     */
    private void onCoverEditClick() {
        boolean has_pick_cover = !TextUtils.isEmpty(CoverEditorState.Accessor.getState().getInputImagePath());
        UploadReporter.reportCoverChangeClick(has_pick_cover);
        if(TextUtils.isEmpty(CoverEditorState.Accessor.getState().getInputImagePath())
                ||Muxer2.getInstance(getContext()).isProcessing()) {
            openThumbEditor();
        } else {
            CoverEntranceDialog dialog = new CoverEntranceDialog(getContext());
            dialog.setOnCoverEntryActionListener(new CoverEntranceDialog.CoverEntranceListener() {
                @Override
                public void onEditCover() {
                    CoverCropHelper.INSTANCE.startCoverCropFromFragment(ManuscriptEditFragment.this, CoverEditorState.Accessor.getState().getInputImagePath());
                    UploadReporter.reportCoverEditClick();
                }

                @Override
                public void onReselectCover() {
                    openThumbEditor();
                    UploadReporter.reportCoverRechooseClick();
                }
            });
            dialog.show();
        }
    }

    /**
     * Saves the cover-editor draft before leaving. The handler for REQUESTCODE_OPEN_THUMBEDITOR
     * reloads it whatever the result code.
     */
    private void openThumbEditor() {
        CoverEditorState.Accessor.getState().saveApplyDraft(getContext());
        Intent intent = new Intent(getContext(), EditThumbActivity.class);
        intent.putExtra("PATH_EXTRA",viewData.localFilePath);
        startActivityForResult(intent,REQUESTCODE_OPEN_THUMBEDITOR);
    }

    private void openLocationPicker() {
        Router.getGlobal().withFragment(this).withRequestCode(REQUESTCODE_SELECT_LOCATION).open("activity://following/select_location");
    }

    /**
     * Shows the vote hint once per install, and only while the vote icon is visible. The left
     * margin is 51dp when the lottery icon sits before the vote icon, and 2dp otherwise. The shown
     * flag is saved at once, even if the user never sees the hint long.
     */
    private void showVoteGuide(){
        boolean guideVoteHadShown = BiliPreferences.getInstance(getContext()).getBoolean("guide_vote_hint", false);
        if(guideVoteHadShown || addVoteIcon.getVisibility()!=View.VISIBLE){
            return;
        }

        ViewGroup.LayoutParams layoutParams = guideVotePanel.getLayoutParams();
        if(layoutParams instanceof RelativeLayout.LayoutParams){
            int leftMarginDp = addLotteryIcon.getVisibility()==View.VISIBLE?51:2;
            ((RelativeLayout.LayoutParams)layoutParams).leftMargin=DensityUtils2.dp2px(guideVotePanel.getContext(),leftMarginDp);
        }
        guideVotePanel.setLayoutParams(layoutParams);
        guideVotePanel.setVisibility(View.VISIBLE);
        BiliPreferences.getInstance(getContext()).putBoolean("guide_vote_hint", true);
    }

    /**
     * Shows the "more" label hint only the first time. The preference key records it immediately.
     */
    private void showMoreLabel(){
        boolean labelHadShown = BiliPreferences.getInstance(getContext()).getBoolean("MORE_LABLE_SHOWN", false);
        if(!labelHadShown){
            moreLabelPanel.setVisibility(View.VISIBLE);
            BiliPreferences.getInstance(getContext()).putBoolean("MORE_LABLE_SHOWN", true);
        }
    }

    private void hideMoreLabel(){
        moreLabelPanel.setVisibility(View.GONE);
    }

    private void hideVoteGuide(){
        guideVotePanel.setVisibility(View.GONE);
    }

    /**
     * Called at the start of almost every interaction, so both one-time hints disappear on the
     * user's first touch elsewhere.
     */
    private void hideAllPanels(){
        hideMoreLabel();
        hideVoteGuide();
    }

    private Pattern lotteryPattern;

    /**
     * Registers the highlight patterns on the dynamic field. Hashtags are #text# runs without '#',
     * '|', '.' or a backslash inside. A lottery bound to the archive uses gray_dark and a false
     * final flag, and otherwise the fixed highlight color and true. A restored vote rebuilds the
     * marker from its title, quoted so the title matches literally.
     */
    private void setupActivityPatterns(){
        activityEdit.setHashPattern("#", "#([^\\\\#|.]+)#", 0xff5090cc, true);
        if(viewData.bind_lottery) {
            activityEdit.addPattern(lotteryKey, lotteryPattern.pattern(), ContextCompat.getColor(getContext(), R.color.gray_dark),false);
        } else {
            activityEdit.addPattern(lotteryKey, lotteryPattern.pattern(), 0xff5090cc, true);
        }
        if(!TextUtils.isEmpty(viewData.voteTitle)) {
            voteTitleMark = "\u200c\u200b" + viewData.voteTitle;
            activityEdit.setVotePatternText(voteTitleMark);
            String quote = Pattern.quote(voteTitleMark);
            // The edit host shows the vote in gray_dark with false, and any other host uses the
            // highlight color with true, the same split as for a bound lottery.
            activityEdit.addPattern(voteKey, quote, getActivity() instanceof ManuscriptEditActivity?ContextCompat.getColor(getContext(), R.color.gray_dark):0xff5090cc, getActivity() instanceof ManuscriptEditActivity?false:true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every view restoreViewData touches is already bound.
        restoreViewData(viewData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter first. Nulling activity then makes isCanceled true in any pending
        // preview callback. The cover draft is saved here so a later onCreate with saved state can
        // reload it.
        if(presenter != null) {
            presenter.release();
        }
        activity = null;
        CoverEditorState.Accessor.getState().saveApplyDraft(getContext());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveViewData runs first so the live text fields, counters and location are captured in
        // the serialized object.
        saveViewData();
        outState.putSerializable("viewdata", viewData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Works in two stages. The first chain handles location, lottery, vote and both cover
        // codes, and a cover code reloads the draft even on cancel. Then every other case needs
        // RESULT_OK before the switch on codes 4, 1 and 2 runs.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUESTCODE_SELECT_LOCATION){
            // Result 101 with data carries the chosen place title and its POI as JSON. Result 100
            // clears the location.
            if(resultCode == 101 && data!=null){
                String location = data.getStringExtra("title");
                RequestAdd.PoiObject poiObject = JSONObject.parseObject(data.getStringExtra("poi_info_json"), RequestAdd.PoiObject.class);
                showLocationEnabled(location, poiObject);
            } else if(resultCode == 100) {
                resetLocation();
            }
        } else if(requestCode == REQUESTCODE_LOTTERY_EDIT){
            if(resultCode == Activity.RESULT_OK){
                applyLotteryCfg(data.getStringExtra("lotteryInfo"));
            }
        } else if(requestCode == REQUESTCODE_VOTE_EDIT){
            if(resultCode == Activity.RESULT_OK){
                applyVoteCfg(data.getStringExtra("voteInfo"));
            }
        } else if(requestCode == REQUESTCODE_COPY_COVER) {
            if(resultCode == Activity.RESULT_OK){
                // The upload is forced, so the new cover replaces any cover loaded earlier.
                uploadCoverLocal(data.getStringExtra("output_image_path"), true);
            }
            CoverEditorState.Accessor.getState().loadApplyDraft(getContext());
        } else if(requestCode == REQUESTCODE_OPEN_THUMBEDITOR) {
            //封面编辑器
            if(resultCode == Activity.RESULT_OK){
                uploadCoverLocal(data.getStringExtra("output_image_path"), true);
            }
            CoverEditorState.Accessor.getState().loadApplyDraft(getContext());
        }

        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // The list screen returns the edited videos as JSON. If the current local file is no
            // longer listed and the muxer is idle, the host's upload task id is kept in
            // cachedTaskId, the current video is dropped and a cancel-upload event is posted.
            case 4:
                String json_videos = data.getStringExtra("INTENT_VIDEOS_JSON");
                viewData.videos = JSON.parseArray(json_videos, Video.class);
                // While muxing runs, the current upload is left alone and only the part panel is
                // refreshed.
                if(Muxer2.getInstance(getActivity()).isProcessing()){
                    refreshSepPanel();
                } else {
                    if (viewData.videos != null) {
                        boolean localFileExist = false;
                        for (Video video : viewData.videos) {
                            if (video.filename != null && video.filename.equals(viewData.localFilePath)) {
                                localFileExist = true;
                            }
                        }
                        if (!localFileExist) {
                            UploadFragment uploadFragment = null;
                            FragmentActivity fragmentActivity = getActivity();

                            if (fragmentActivity instanceof ManuscriptUpActivity) {
                                uploadFragment = ((ManuscriptUpActivity) fragmentActivity).uploadFragment;
                            }
                            if (fragmentActivity instanceof ManuscriptEditActivity) {
                                uploadFragment = ((ManuscriptEditActivity) fragmentActivity).uploadFragment;
                            }
                            if (uploadFragment != null && uploadFragment.uploadTask != null) {
                                uploadFragment.cachedTaskId = uploadFragment.uploadTask.getTaskId();
                            }
                            removeCurrentVideo();
                            EventBus4.getInstance().post(new EventCancelUpload());
                        }
                        refreshSepPanel();
                    }
                }
                break;
            // An empty result or an empty tag list falls back to the chooser text, and only the
            // latter also clears tagList and mission_id. Otherwise the tag views are rebuilt from
            // scratch and tagList is replaced.
            case 1:
                String tags = data.getExtras().getString("tags");
                if (tags == null || TextUtils.isEmpty(tags)) {
                    tagChooseText.setVisibility(View.VISIBLE);
                    tagsContainer.setVisibility(View.GONE);
                } else {
                    TagJsResponse tagJs = JSON.parseObject(tags, TagJsResponse.class);
                    if (tagJs.tags == null || tagJs.tags.size() == 0) {
                        tagChooseText.setVisibility(View.VISIBLE);
                        tagsContainer.setVisibility(View.GONE);
                        viewData.tagList = null;
                        viewData.mission_id = 0;
                    } else {
                        viewData.mission_id = tagJs.missionId;
                        // Topics fill the dynamic only while the user has not typed there. For
                        // example, topics x and y produce "#x##y#", which is also kept as
                        // lastDynamic so this programmatic change is not counted as a user edit.
                        if(!viewData.has_edit_dyn){
                            if(tagJs.topic != null && tagJs.topic.size() != 0){
                                StringBuilder topicBuilder = new StringBuilder();
                                for(int i=0;i<tagJs.topic.size();i++){
                                    topicBuilder.append("#").append(tagJs.topic.get(i)).append("#");
                                }
                                lastDynamic = topicBuilder.toString();
                                activityEdit.setText(lastDynamic);
                                showVoteGuide();
                            }
                        }

                        tagChooseText.setVisibility(View.GONE);
                        tagsContainer.setVisibility(View.VISIBLE);
                        tagsContainer.removeAllViews();
                        List<String> list = new ArrayList<>();
                        for (String item : tagJs.tags) {
                            addTagView(tagsContainer, item);
                            list.add(item);
                        }
                        viewData.tagList = list;
                    }
                }
                break;
            case 2:
                applyTypeId(data.getExtras().getLong("tid"));
                break;
        }
    }

    /**
     * Read-only display for the edit host: no close button, disabled text, gray style. With no POI
     * the row is INVISIBLE, keeping its space without showing a title.
     */
    private void showLocationDisabled(String title, RequestAdd.PoiObject poiObject){
        locationDivider.setVisibility(View.GONE);
        locationClose.setVisibility(View.GONE);
        locationText.setText(title);
        locationText.setTag(poiObject);
        locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upper_lbs_location_disable, 0, 0, 0);
        locationText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.upper_theme_text_nine));
        locationRoot.setBackgroundResource(R.drawable.upper_shape_rectangle_pure_gray_bg);
        locationRoot.setVisibility(poiObject==null?View.INVISIBLE:View.VISIBLE);
        locationText.setEnabled(false);
    }

    /**
     * A null tag marks "no place chosen". saveViewData checks the tag, not the text, to decide
     * whether a location is saved.
     */
    private void resetLocation(){
        locationDivider.setVisibility(View.GONE);
        locationClose.setVisibility(View.GONE);
        locationText.setText(R.string.upper_where_you);
        locationText.setTag(null);
        locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upper_lbs_location_disable, 0, 0, 0);
        locationText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.upper_theme_text_five_zero));
        locationRoot.setBackgroundResource(R.drawable.upper_shape_rectangle_pure_gray_bg);
        locationRoot.setVisibility(View.VISIBLE);
    }

    /**
     * A picked place keeps its POI object in the text view's tag until saveViewData copies it into
     * viewData.
     */
    private void showLocationEnabled(String title, RequestAdd.PoiObject poiObject){
        locationDivider.setVisibility(View.VISIBLE);
        locationClose.setVisibility(View.VISIBLE);
        locationText.setText(title);
        locationText.setTag(poiObject);
        locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upper_lbs_location_enable, 0, 0, 0);
        locationText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.upper_color_reply));
        locationRoot.setBackgroundResource(R.drawable.upper_shape_rectangle_transparent_gray_bg);
        locationRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Used when the partition list is empty. It refetches preview data, applies it and then opens
     * the selector. Offline, an empty list or an error only shows a toast.
     */
    private void loadTypesAndOpen() {
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            //无网络
            ToastHelper.showShort(getApplicationContext(), R.string.upper_no_network);
        } else {
            String access_key = BiliAccount.getInstance(getContext()).getAccessKey();
            ArchiveApiService archiveApiService = ServiceFactory.createService(ArchiveApiService.class);
            archiveApiService.getPreviewData(access_key).enqueue(new ApiCallback<PreviewData>() {
                @Override
                public boolean isCanceled() {
                    return activity == null;
                }

                @Override
                public void onSuccess(@Nullable PreviewData data) {
                    if (data != null && data.typelist != null && data.typelist.size() != 0) {
                        applyPreviewData(data);
                        openTypeSelector();
                    } else {
                        ToastHelper.showShort(getApplicationContext(), getString(R.string.upper_server_error));
                    }
                }

                @Override
                public void onError(Throwable t) {
                    ToastHelper.showShort(getApplicationContext(), getString(R.string.upper_server_error));
                }
            });
        }
    }

    /**
     * Copies live view state into viewData. The counters are parsed from the "done/all" text that
     * updateCountText writes, for example "12/80" gives 12 and 80. The titleCountText null check
     * skips all counter and location work before the views are bound.
     */
    public void saveViewData() {
        if (viewData == null) {
            viewData = new ViewData();
        }
        if (titleEdit != null && titleEdit.getText() != null) {
            viewData.title = titleEdit.getText().toString();
        } else {
            viewData.title = null;
        }
        if (descEdit != null && descEdit.getText() != null) {
            viewData.des = descEdit.getText().toString();
        } else {
            viewData.des = null;
        }
        if (copyWhereEdit != null && copyWhereEdit.getText() != null) {
            viewData.copyrightZhuanzaiFrom = copyWhereEdit.getText().toString();
        } else {
            viewData.copyrightZhuanzaiFrom = null;
        }
        if (activityEdit != null && activityEdit.getText() != null) {
            viewData.dynamic = activityEdit.getText().toString();
        } else {
            viewData.dynamic = null;
        }

        if(titleCountText != null){
            String tTitle = titleCountText.getText().toString();
            String[] split = tTitle.split("/");
            viewData.titleCountDone = Integer.parseInt(split[0]);
            viewData.titleCountAll = Integer.parseInt(split[1]);

            String desc = desCountText.getText().toString();
            String[] desSplit = desc.split("/");
            viewData.desCountDone = Integer.parseInt(desSplit[0]);
            viewData.desCountAll = Integer.parseInt(desSplit[1]);

            String where = whereCountText.getText().toString();
            String[] whereSplit = where.split("/");
            viewData.whereCountDone = Integer.parseInt(whereSplit[0]);
            viewData.whereCountAll = Integer.parseInt(whereSplit[1]);

            String dynamic = activityCountText.getText().toString();
            String[] dynamicSplit = dynamic.split("/");
            viewData.dynamicCountDone = Integer.parseInt(dynamicSplit[0]);
            viewData.dynamicCountAll = Integer.parseInt(dynamicSplit[1]);
            // A non-empty part title is stored on the last video, the one the part-title field
            // edits.
            if(pTitleEdit != null && pTitleEdit.getText() != null) {
                String title = pTitleEdit.getText().toString();
                if (!TextUtils.isEmpty(title) && viewData.videos != null && viewData.videos.size() > 0) {
                    viewData.videos.get(viewData.videos.size() - 1).title = title;
                }
            }
            if(locationText.getTag() instanceof RequestAdd.PoiObject){
                viewData.poi_title = locationText.getText().toString();
                viewData.poi_object = (RequestAdd.PoiObject) locationText.getTag();
            } else {
                viewData.poi_object = null;
            }
        }
    }

    /**
     * Removes the first video whose filename equals the current local path, then clears both paths
     * and hides the preview button. With no local path, only the clearing happens.
     */
    public void removeCurrentVideo() {
        if (viewData.localFilePath != null) {
            if(viewData.videos!=null && viewData.videos.size() > 0){
                Video firstMatch = null;
                for(Video item:viewData.videos){
                    if(item.filename!=null&&item.filename.equals(viewData.localFilePath)){
                        firstMatch = item;
                        break;
                    }
                }
                if(firstMatch!=null){
                    viewData.videos.remove(firstMatch);
                }
            }
            refreshSepPanel();
        }
        viewData.localFilePath = null;
        viewData.serverFilePath = null;
        playPanel.setVisibility(View.GONE);
    }

    /**
     * Removes the tail of the list whatever its filename, unlike removeCurrentVideo, which matches
     * by path.
     */
    public void removeLastVideo(){
        if (viewData.localFilePath != null) {
            if(viewData.videos!=null && viewData.videos.size() > 0){
                viewData.videos.remove(viewData.videos.size() - 1);
            }
            refreshSepPanel();
        }
        viewData.localFilePath = null;
        viewData.serverFilePath = null;
        playPanel.setVisibility(View.GONE);
    }

    public void applyEditInfo(@Nullable EditVideoInfo editVideoInfo){
        viewData.bizFrom = VideoBizSourceResolver.resolveBizFrom(editVideoInfo);
    }

    public void refreshData(){
        restoreViewData(viewData);
    }

    /**
     * Adds the file as a new video unless an entry with the same path exists. Its title is the
     * file name without extension, for example "/sdcard/clip.final.mp4" becomes "clip.final". An
     * empty list is created when none exists, and the part panel is refreshed afterwards.
     */
    public void setLocalFile(@NonNull String localFile, @Nullable FileEditorInfo editor) {
        viewData.localFilePath = localFile;
        playPanel.setVisibility(View.VISIBLE);
        File file = new File(viewData.localFilePath);
        String fileName = file.getName();
        if (!TextUtils.isEmpty(fileName)) {
            String title = stripExtension(fileName);
            List<Video> newVideos = viewData.videos == null ? new ArrayList<Video>() : viewData.videos;
            boolean local_file_exists = false;
            for (int i = 0; i < newVideos.size(); i++) {
                Video v = newVideos.get(i);
                if (v.filename != null && v.filename.equals(localFile)) {
                    local_file_exists = true;
                    break;
                }
            }
            if (!local_file_exists) {
                Video item = new Video();
                item.title = title == null ? "" : title;
                item.filename = localFile;
                item.editor = editor;
                newVideos.add(item);
            }
            viewData.videos = newVideos;
        }
        refreshSepPanel();
    }

    /**
     * Resetting coverLoaded lets the next extraction or upload set a cover again.
     */
    public void clearCover(){
        viewData.coverUrl = null;
        coverLoaded = false;
        ImageLoader.getInstance().loadImage(viewData.coverUrl, coverImage);
    }

    /**
     * The panel is only touched once it is bound. Otherwise restoreViewData applies the remembered
     * value for third-party entries.
     */
    public void setAgainVisible(Boolean editAgain) {
        againVisible = editAgain;
        if(againPanel!=null) {
            againPanel.setVisibility(editAgain ? View.VISIBLE : View.GONE);
        }
    }

    public void setServerFilePath(String serverFilePath){
        viewData.serverFilePath = serverFilePath;
    }

    /**
     * Unlike refreshSepPanel, also records showSepPanel, so restoreViewData knows to refresh the
     * part fields. More than one video is needed to show the panel.
     */
    public void updateSepPanel(){
        if(viewData.videos != null && viewData.videos.size() > 1){
            viewData.showSepPanel = true;
            sepPanel.setVisibility(View.VISIBLE);
        } else {
            viewData.showSepPanel = false;
            sepPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the part panel only for two or more videos, and puts the last video's title into the
     * part-title field. An untitled last video gets "P" plus the count, for example "P3" for three
     * videos.
     */
    private void refreshSepPanel() {
        if (viewData.videos != null) {
            if (viewData.videos.size() > 1) {
                sepPanel.setVisibility(View.VISIBLE);
            } else {
                sepPanel.setVisibility(View.GONE);
            }
        } else {
            sepPanel.setVisibility(View.GONE);
        }
        if (viewData.videos != null && viewData.videos.size() > 0) {
            Video lastItem = viewData.videos.get(viewData.videos.size() - 1);
            String title = lastItem.title;
            if (TextUtils.isEmpty(title)) {
                title = "P" + viewData.videos.size();
            }
            pTitleEdit.setText(title);
        }
    }

    private void restoreViewData(ViewData data){
        // Guarded because the host can call this through refreshData while the fragment is not
        // attached.
        if(isAdded()){
            if (data.fromWhere == ViewData.WHERE_EDIT) {
                moreButtonPanel.setVisibility(View.GONE);
                moreLabelContent.setVisibility(View.GONE);
                moreContentPanel.setVisibility(View.VISIBLE);
            } else {
                moreButtonPanel.setVisibility(data.showMore ? View.VISIBLE : View.GONE);
                moreLabelContent.setVisibility(data.showMore ? View.VISIBLE : View.GONE);
                moreContentPanel.setVisibility(data.showMore ? View.GONE : View.VISIBLE);
            }

            if (data.fromWhere == ViewData.WHERE_UPLOAD) {
                showMoreLabel();
            } else if(data.fromWhere == ViewData.WHERE_THIRD_PARTY) {
                if (againVisible) {
                    againPanel.setVisibility(View.VISIBLE);
                }
                showMoreLabel();
            }
            // A cover with an http(s) scheme is loaded as a remote URL. Anything else is treated
            // as a local path and uploaded again, forced.
            if (!TextUtils.isEmpty(viewData.coverUrl)) {
                if (viewData.coverUrl.startsWith("http://") || viewData.coverUrl.startsWith("https://")) {
                    ImageLoader.getInstance().loadImage(viewData.coverUrl, coverImage);
                }else {
                    uploadCoverLocal(viewData.coverUrl, true);
                }
            } else if (!coverLoaded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                //拍视频第一次生成一个封面
                presenter.extractCover(viewData.localFilePath, new Presenter.Callback<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        if (!coverLoaded) {
                            uploadCoverLocal(obj, false);
                        }
                    }

                    @Override
                    public void onFailure(String e) {

                    }

                    @Override
                    public void onAddReady(RequestAdd add) {

                    }

                });
            }
            if (!TextUtils.isEmpty(viewData.localFilePath)) {
                playPanel.setVisibility(View.VISIBLE);
            } else {
                playPanel.setVisibility(View.GONE);
            }
            if (viewData.typelist != null) {
                for (Type type : viewData.typelist) {
                    for (TypeChild typeChild : type.typeChildren) {
                        if (typeChild.id == viewData.currentTypeId) {
                            viewData.titleNotice = typeChild.notice;
                            viewData.partName = type.name + "-" + typeChild.name;
                            viewData.currentTypeCopyRight = typeChild.copy_right;
                            applyTypeId(viewData.currentTypeId);
                            break;
                        }
                    }
                }
            }
            if(!TextUtils.isEmpty(viewData.partName))
            partText.setText(viewData.partName);

            if (!TextUtils.isEmpty(data.title)) {
                titleEdit.setText(data.title);
            }
            // Upload mode records the restored text as lastDynamic. In edit mode lastDynamic stays
            // empty, so restoring the text marks has_edit_dyn and tag-page topics will not replace
            // it.
            if (!TextUtils.isEmpty(data.dynamic)) {
                if(data.fromWhere == ViewData.WHERE_UPLOAD) {
                    lastDynamic = data.dynamic;
                }
                applyDynamicSpans(data);
            }

            if (!TextUtils.isEmpty(data.titleNotice)) {
                titleNoticePanel.setVisibility(View.VISIBLE);
                titleNoticeText.setText(data.titleNotice);
                titleEdit.setHint(getString(R.string.upper_con_up_title_hint_rec));
            } else {
                titleNoticePanel.setVisibility(View.GONE);
                titleEdit.setHint(getString(R.string.upper_con_up_title_hint_normal));
            }

            if (data.showSepPanel) {
                refreshSepPanel();
            }

            if (!TextUtils.isEmpty(data.des)) {
                descEdit.setText(data.des);
            }
            if (data.tagList != null && data.tagList.size() > 0) {
                tagChooseText.setVisibility(View.GONE);
                tagsContainer.setVisibility(View.VISIBLE);
                tagsContainer.removeAllViews();
                for (int i = 0; i < data.tagList.size(); i++) {
                    addTagView(tagsContainer, data.tagList.get(i));
                }
            } else {
                tagChooseText.setVisibility(View.VISIBLE);
                tagsContainer.setVisibility(View.GONE);
            }

            // A timeSelect of 0 means no scheduled time. Otherwise the stored milliseconds are
            // shown in the default time zone as "yyyy-MM-dd HH:mm".
            if(viewData.timeSelect == 0){
                dtimeSwitch.setChecked(false);
                timePublishPanel.setVisibility(View.GONE);
            } else {
                dtimeSwitch.setChecked(true);
                timePublishPanel.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                timePublishText.setText(format.format(new Date(viewData.timeSelect)));
            }

            chargePanel.setVisibility((data.showElecPanel)?View.VISIBLE:View.GONE);
            // The publish spacer simply copies the charge panel's visibility.
            publishBlankView.setVisibility(chargePanel.getVisibility());
            chargeSwitch.setChecked(viewData.openElec);
            logoSwitch.setChecked(viewData.logo);


            // Upload with self-made chosen always shows the logo panel, even if
            // applyCopyrightChoice hid it earlier.
            if(viewData.fromWhere == ViewData.WHERE_UPLOAD && viewData.copyrightChoosed == 1) {
                logoPanel.setVisibility(View.VISIBLE);
            }
            int graySingleTextColor = ThemeUtils.getColor(getContext(), R.color.upper_gray_dark_disable);
            int grayImageTextColor = ThemeUtils.getColor(getContext(), R.color.upper_text_disable);
            // Each false can_* flag greys out its field and swaps the tap handler for a toast.
            // Nothing here ever undoes a lock, so a field stays locked for the life of the view.
            if(!viewData.can_cover){
                coverChangeView.setOnClickListener(view2 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_cover));
            }
            if(!viewData.can_tid){
                headPartText.setTextColor(grayImageTextColor);
                partText.setTextColor(graySingleTextColor);
                partText.setOnClickListener(view3 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_partition));
            }
            if(!viewData.can_title){
                headTitleText.setTextColor(grayImageTextColor);
                titleEdit.setTextColor(graySingleTextColor);
                titleEdit.setFocusable(false);
                titleEdit.setOnClickListener(view4 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_archive_title));
            }
            if(!viewData.can_tag){
                headTagText.setTextColor(grayImageTextColor);
                tagChooseText.setTextColor(graySingleTextColor);
                tagChooseText.setEnabled(false);
                tagsContainer.setEnabled(false);
                tagsContainer.setOnClickListener(view5 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_archive_label));
                tagChooseText.setOnClickListener(view5 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_archive_label));
            }
            if(!viewData.can_copyright){
                headTypeText.setEnabled(false);
                typeMustText.setTextColor(grayImageTextColor);
                copyCheck.setEnabled(false);
                sourceCheck.setEnabled(false);
                sourceText.setEnabled(false);
                copyText.setEnabled(false);
                sourceRow.setOnClickListener(view5 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_archive_type));
                copyRow.setOnClickListener(view5 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_archive_type));
            }
            if(!viewData.can_source){
                zhuanzaiInfoText.setTextColor(grayImageTextColor);
                copyWhereEdit.setTextColor(graySingleTextColor);
                copyWhereEdit.setFocusable(false);
                copyWhereEdit.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_reprint_src));
            }
            if(!viewData.can_no_reprint){
                zizhiInfoText.setTextColor(graySingleTextColor);
                zizhiSwitch.setEnabled(false);
                // The wrapper takes the touches so the toast handler, not the disabled switch,
                // receives them.
                zizhiWrap.interceptTouch = true;
                zizhiWrap.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_forbid_reprint));
            }
            if(!viewData.can_logo){
                headLogoText.setTextColor(graySingleTextColor);
                logoSwitch.setEnabled(false);
                logoWrap.interceptTouch = true;
                logoWrap.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_waterprint_control));
            }
            if(!viewData.can_desc){
                headDesText.setTextColor(grayImageTextColor);
                descEdit.setTextColor(graySingleTextColor);
                descEdit.setFocusable(false);
                descEdit.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_intro));
            }
            if(!viewData.can_dtime){
                headTimeText.setTextColor(graySingleTextColor);
                dtimeSwitch.setTextColor(graySingleTextColor);
                timePublishText.setTextColor(graySingleTextColor);
                dtimeSwitch.setEnabled(false);
                timeWrap.interceptTouch = true;
                timeWrap.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_publish_time));
            }
            if(!viewData.can_elec){
                chargeText.setTextColor(graySingleTextColor);
                chargeSwitch.setTextColor(graySingleTextColor);
                chargeSwitch.setEnabled(false);
                chargeWrap.interceptTouch = true;
                chargeWrap.setOnClickListener(view6 -> ToastHelper.showShort(activity, R.string.upper_forbid_modify_charge_panel));
            }


            // Lottery and vote entry icons exist only under ManuscriptUpActivity. Any other host
            // hides the whole interaction panel.
            if(getActivity() instanceof ManuscriptUpActivity) {
                addLotteryIcon.setVisibility(viewData.moduleShowLottery ? View.VISIBLE : View.GONE);
                addVoteIcon.setVisibility(viewData.moduleShowVote ? View.VISIBLE : View.GONE);
                interactionPanel.setVisibility(viewData.moduleShowLottery || viewData.moduleShowVote ? View.VISIBLE : View.GONE);
            } else {
                interactionPanel.setVisibility(View.GONE);
            }

            // Upload hosts get an editable location. Edit hosts get the read-only form. Other
            // hosts leave the row untouched.
            String strLoc = TextUtils.isEmpty(viewData.poi_title) ? getString(R.string.upper_where_you) : viewData.poi_title;
            if(getActivity() instanceof ManuscriptUpActivity) {
                if(viewData.poi_object==null) {
                    resetLocation();
                } else {
                    showLocationEnabled(strLoc, viewData.poi_object);
                }
            } else if(getActivity() instanceof ManuscriptEditActivity) {
                showLocationDisabled(strLoc, viewData.poi_object);
            }
            updateBgmHint();
        }
    }

    /**
     * Puts a tinted icon over the first character of the lottery tip and over the first character
     * of the vote marker, leaving the text itself unchanged. The second SpannableString copies the
     * first one, so the lottery span is kept. Only the first occurrence of each is decorated.
     */
    private void applyDynamicSpans(ViewData data) {
        int lotteryStart = data.dynamic.indexOf(getString(R.string.upper_lottery_tip));
        SpannableString spannableString = new SpannableString(data.dynamic);
        if(lotteryStart >= 0) {
            Drawable lotteryDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_upper_lottery_topic);
            if(data.bind_lottery) {
                ThemeUtils.tintDrawable(lotteryDrawable, ContextCompat.getColor(getContext(), R.color.gray_dark));
            } else {
                ThemeUtils.tintDrawable(lotteryDrawable, 0xff5090cc);
            }
            lotteryDrawable.setBounds(0, 0, lotteryDrawable.getIntrinsicWidth(), lotteryDrawable.getIntrinsicHeight());
            CenteredImageSpan imgSpan = new CenteredImageSpan(lotteryDrawable);
            spannableString.setSpan(imgSpan, lotteryStart, lotteryStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        int voteStart = data.dynamic.indexOf(voteTitleMark);
        if(voteStart >= 0) {
            spannableString = new SpannableString(spannableString);
            Drawable voteDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_upper_vote_topic);
            ThemeUtils.tintDrawable(voteDrawable, getActivity() instanceof ManuscriptEditActivity?ContextCompat.getColor(getContext(), R.color.gray_dark): 0xff5090cc);
            voteDrawable.setBounds(0, 0, voteDrawable.getIntrinsicWidth(), voteDrawable.getIntrinsicHeight());
            CenteredImageSpan imgSpan = new CenteredImageSpan(voteDrawable);
            spannableString.setSpan(imgSpan, voteStart, voteStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        activityEdit.setText(spannableString);
    }

    /**
     * The hint appears when any background music from the editor has a positive bgmSid, and only
     * under ManuscriptUpActivity.
     */
    private void updateBgmHint() {
        boolean hasBgm = false;
        if(getActivity() instanceof ManuscriptUpActivity) {
            EditVideoInfo editVideoInfo = ((ManuscriptUpActivity) getActivity()).getEditVideoInfo();
            if (editVideoInfo != null && editVideoInfo.getEditorMusicInfo() != null && editVideoInfo.getEditorMusicInfo().bMusicList != null) {
                for (BMusic bMusic : editVideoInfo.getEditorMusicInfo().bMusicList){
                    if(bMusic.bgmSid > 0) {
                        hasBgm = true;
                        break;
                    }
                }
            }
        }
        bgmHintText.setVisibility(hasBgm?View.VISIBLE:View.GONE);
        bgmDivider.setVisibility(hasBgm?View.VISIBLE:View.GONE);
    }

    /**
     * Sets the JVM-wide default zone, which also affects every later Calendar and SimpleDateFormat
     * in the process, including the one in restoreViewData.
     */
    private void initTimePicker(long start, long end, long now) {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(new Date(now));
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(new Date(start));
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date(end));

        TimePicker.Builder timePickerBuilder = new TimePicker.Builder(activity,
                (date, v) -> {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String str = format.format(date);
                    timePublishText.setText(str);
                    try {
                        Date d = format.parse(str);
                        viewData.timeSelect = d.getTime();
                    } catch (ParseException e) {
                        ErrorLogger2.log(e);
                    }
                });
        timePickerBuilder.setTitleText("发布时间为北京时区");
        // Shows year through minute and hides seconds, with labels to match. The range limits
        // picks to the server's start/end window.
        timePickerBuilder.setType(new boolean[]{true, true, true, true, true, false});
        timePickerBuilder.setLabel("年", "月", "日", "时", "分", "");
        timePickerBuilder.setCyclic(false).setTextColorCenter(0xFF444444).setContentTextSize(21);
        timePickerBuilder.setDate(selectedDate);
        timePickerBuilder.setRangDate(startDate, endDate);
        timePickerBuilder.setDecorView((ViewGroup) null);
        timePicker = timePickerBuilder.build();
    }

    /**
     * Sends everything the tag page needs as JSON in the init_params query value, including the
     * filename from getVideoFilename. The result returns under request code 1. In upload mode the
     * mission can always be changed; otherwise missionTag decides.
     */
    private void openTagPicker() {
        TagJsParam tagJsParam = new TagJsParam();
        tagJsParam.aid = viewData.aid;
        tagJsParam.cover = viewData.coverUrl;
        tagJsParam.desc = viewData.des;
        tagJsParam.title = viewData.title;
        tagJsParam.typeid = viewData.currentTypeId;
        tagJsParam.tags = viewData.tagList;
        tagJsParam.filename = getVideoFilename();
        tagJsParam.missionId = viewData.mission_id;
        if(viewData.fromWhere==ViewData.WHERE_UPLOAD){
            tagJsParam.canEditMission = 1;
        } else {
            tagJsParam.canEditMission = viewData.missionTag?1:0;
        }

        Uri uri = Uri.parse(String.format("https://member.video-site.example/studio/videoup-tag/?navhide=1&init_params=%s", Uri.encode(JSON.toJSONString(tagJsParam))));
        Router.getGlobal().withFragment(this).withUri(uri).withRequestCode(1).launch("activity://uper/web/");

    }

    /**
     * Under ManuscriptUpActivity, returns the upload task's result or null. Under
     * ManuscriptEditActivity, falls back to the joined video filenames when there is no upload
     * fragment, task or result. Any other host yields null.
     */
    private String getVideoFilename() {
        String fileName = null;
        VideoUploadTask task = null;
        if (presenter.activity instanceof ManuscriptUpActivity) {
            ManuscriptUpActivity activity = (ManuscriptUpActivity) presenter.activity;
            if (activity.uploadFragment != null) {
                task = activity.uploadFragment.uploadTask;
            }
        } else if (presenter.activity instanceof ManuscriptEditActivity) {
            ManuscriptEditActivity activity = (ManuscriptEditActivity) presenter.activity;
            if (activity.uploadFragment == null) {
                return joinVideoFilenames();
            }
            task = activity.uploadFragment.uploadTask;
            if (task == null || task.getResult() == null) {
                return joinVideoFilenames();
            }
        }
        if (task != null && task.getResult() != null) {
            fileName = task.getResult();
        }
        return fileName;
    }

    /**
     * Joins filenames with commas and drops the trailing one, for example "a,b" for two videos. A
     * null filename appears as the text "null". No videos gives "".
     */
    private String joinVideoFilenames() {
        String result = "";

        if(viewData!=null && viewData.videos!=null && viewData.videos.size()!=0){
            StringBuilder builder = new StringBuilder();
            for(Video item:viewData.videos){
                builder.append(item.filename).append(",");
            }
            String result_old = builder.toString();
            result = result_old.substring(0, result_old.length() - 1);
        }

        return result;
    }

    private void openTypePicker() {
        if(viewData==null){
            viewData = new ViewData();
        }
        // An empty partition list is fetched first. loadTypesAndOpen opens the selector only after
        // the data arrives.
        if (viewData.typelist == null || viewData.typelist.size() == 0) {
            loadTypesAndOpen();
        } else {
            openTypeSelector();
        }
    }

    /**
     * An existing lottery config is sent back to the page for editing and reported as an edit.
     * Otherwise the click is reported as new. The result returns under REQUESTCODE_LOTTERY_EDIT.
     */
    private void openLotteryWeb(){
        String urlWithArg = "" + lotteryUrl;
        if(!TextUtils.isEmpty(viewData.lotteryCfg)) {
            urlWithArg += "?lottery_cfg="+Uri.encode(viewData.lotteryCfg);
            UploadReporter.reportSubmitPrizeEditClick();
        } else {
            UploadReporter.reportSubmitPrizeClick();
        }
        Uri uri = Uri.parse(urlWithArg);
        Router.getGlobal().withFragment(this).withUri(uri).withRequestCode(REQUESTCODE_LOTTERY_EDIT).open("activity://following/web");
    }


    /**
     * The first config inserts the lottery tip at the cursor and puts a tinted icon over its first
     * character. A later config only replaces lotteryCfg. An empty or null argument changes
     * nothing but still copies the current text into viewData.dynamic.
     */
    private void applyLotteryCfg(@Nullable String lotteryJson){
        if(!TextUtils.isEmpty(lotteryJson)){
            if(TextUtils.isEmpty(viewData.lotteryCfg)) {
                int selectionStart = activityEdit.getSelectionStart();
                activityEdit.getText().insert(selectionStart, getString(R.string.upper_lottery_tip));

                Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_upper_lottery_topic);
                ThemeUtils.tintDrawable(drawable, 0xff5090cc);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                CenteredImageSpan span = new CenteredImageSpan(drawable);
                SpannableString spannableString = new SpannableString(activityEdit.getText());
                spannableString.setSpan(span, selectionStart, selectionStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                activityEdit.setText(spannableString);
            }
            viewData.lotteryCfg = lotteryJson;
        }
        viewData.dynamic = activityEdit.getText().toString();
    }

    /**
     * Parses the returned vote and rebuilds the marker from the prefix plus the new title,
     * registering it as a literal pattern. A first vote inserts the send text and the marker at
     * the cursor. A changed vote replaces the old marker and title in place. An empty argument
     * clears the vote id and title.
     */
    private void applyVoteCfg(@Nullable String voteJson){
        if(!TextUtils.isEmpty(voteJson)){
            VoteEntity voteEntity = JSON.parseObject(voteJson, VoteEntity.class);
            String voteTitle = "\u200c\u200b"+voteEntity.title;
            String send = getString(R.string.upper_i_send_one);

            this.voteTitleMark = voteTitle;
            activityEdit.setVotePatternText(voteTitle);
            String vote_pattern_target = Pattern.quote(voteTitle);
            activityEdit.addPattern(voteKey, vote_pattern_target, 0xff5090cc, true);

            Editable editable = activityEdit.getText();
            if(TextUtils.isEmpty(viewData.voteTitle)) {
                editable.insert(activityEdit.getSelectionStart(), send + voteTitle);
            } else {
                String lastVoteTitle = "\u200c\u200b"+viewData.voteTitle;
                int vote_replace_start = editable.toString().indexOf(lastVoteTitle);
                // When the old marker cannot be found, it logs and returns. viewData.voteId,
                // voteTitle and voteCfg keep their old values, and the call below only copies the
                // current text into viewData.dynamic.
                if(vote_replace_start==-1) {
                    BLog.e("vote", "update vote info failed, lastVoteTitle is "+lastVoteTitle+"; dynamic is "+editable.toString()+"; voteJson is "+voteJson);
                    applyLotteryCfg((String) null);
                    return;
                } else {
                    editable.replace(vote_replace_start, vote_replace_start+lastVoteTitle.length(), voteTitle);
                }
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.ic_upper_vote_topic);
            ThemeUtils.tintDrawable(drawable, 0xff5090cc);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(drawable);
            SpannableString spannableString = new SpannableString(activityEdit.getText());
            // The icon goes on the first occurrence of the bare prefix, which is where the marker
            // starts when only one vote marker is present.
            int vote_start = activityEdit.getText().toString().indexOf("\u200c\u200b");

            if(vote_start!=-1)
            spannableString.setSpan(span, vote_start, vote_start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activityEdit.setText(spannableString);
            viewData.voteId = voteEntity.vote_id;
            viewData.voteTitle = voteEntity.title;
        } else {
            viewData.voteId = 0;
            viewData.voteTitle = "";
        }

        // Any attached vote shows the top-vote option already checked. No vote hides it and
        // unchecks it, so topVote becomes false.
        if(viewData.voteId==0){
            topVoteCheck.setChecked(false);
            topVotePanel.setVisibility(View.GONE);
        } else {
            topVotePanel.setVisibility(View.VISIBLE);
            topVoteCheck.setChecked(true);
        }

        viewData.voteCfg = voteJson;
        viewData.dynamic = activityEdit.getText().toString();
    }

    private void openVoteWeb(){
        if(activityEdit!=null){
            // Collapses any selection to its start, so the later insert in applyVoteCfg lands at
            // one cursor position.
            activityEdit.setSelection(activityEdit.getSelectionStart());
        }

        String urlWithArg = voteUrl;
        if(!TextUtils.isEmpty(viewData.voteCfg)) {
            urlWithArg += "?vote_cfg="+Uri.encode(viewData.voteCfg);
            UploadReporter.reportVoteClick(2);
        } else {
            UploadReporter.reportVoteClick(1);
        }
        Uri uri = Uri.parse(urlWithArg);
        Router.getGlobal().withFragment(this).withUri(uri).withRequestCode(REQUESTCODE_VOTE_EDIT).open("activity://following/web");
    }

    /**
     * Copies the partition tree into the TypeMeta/Child types the dialog uses, hides the keyboard,
     * and shows the dialog with the current id preselected. The choice returns through
     * onPartitionSelected.
     */
    private void openTypeSelector() {
        ArrayList<TypeMeta> formated = new ArrayList<>();
        for (Type t : viewData.typelist) {
            TypeMeta converted = new TypeMeta();
            converted.id = t.id;
            converted.count = t.count;
            converted.desc = t.desc;
            converted.name = t.name;
            converted.parent = t.parent;
            List<Child> convertedC = new ArrayList<>();
            for (TypeChild typeC : t.typeChildren) {
                Child con = new Child();
                con.count = typeC.count;
                con.name = typeC.name;
                con.desc = typeC.desc;
                con.id = typeC.id;
                con.introCopy = typeC.introCopy;
                con.introOriginal = typeC.introOriginal;
                con.notice = typeC.notice;
                con.parent = typeC.parent;
                convertedC.add(con);
            }
            converted.children = convertedC;
            formated.add(converted);
        }
        long selectedId = viewData.currentTypeId;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity()
                        .getWindow()
                        .getDecorView()
                        .getWindowToken()
                , 0);
        PartitionDialog.show((FragmentActivity) getContext(), formated, selectedId, this);
    }

    /**
     * Opens the list editor only when videos exist. The edited list comes back under request code
     * 4.
     */
    private void openVideoList() {
        if (viewData.videos != null && viewData.videos.size() > 0) {
            ArrayList<VideoDetail.Videos> list = new ArrayList<>();
            for (Video video : viewData.videos) {
                VideoDetail.Videos item = new VideoDetail.Videos();
                item.filename = video.filename;
                item.title = video.title;
                list.add(item);
            }
            Intent intent = new Intent(activity, EditVideoListActivity.class);
            intent.putParcelableArrayListExtra("INTENT_VIDEOS", list);
            startActivityForResult(intent, 4);
        }
    }

    /**
     * Keeps the text after the last separator and before the last dot. For example, "a.b.mp4"
     * gives "a.b", and "clip" has no dot and is returned whole.
     */
    private String stripExtension(String filepath) {
        String filenameext = filepath.substring(filepath.lastIndexOf(File.separator) + 1, filepath.length());
        if (filenameext.contains(".")) {
            return filenameext.substring(0, filenameext.lastIndexOf('.'));
        } else {
            return filenameext;
        }
    }

    /**
     * The dismiss listener sets the layout from the outcome. No chosen time turns the switch back
     * off. The publish spacer follows the charge panel but hides under a visible time row. The
     * activity spacer hides only when the time row is visible and the charge panel is gone.
     */
    private void showTimePicker() {
        if (timePicker != null) {
            timePicker.setOnDismissListener(o -> {
                if(viewData.timeSelect == 0){
                    dtimeSwitch.setChecked(false);
                    timePublishPanel.setVisibility(View.GONE);
                } else {
                    timePublishPanel.setVisibility(View.VISIBLE);
                }
                publishBlankView.setVisibility(chargePanel.getVisibility());

                if (timePublishPanel.getVisibility() == View.VISIBLE) {
                    publishBlankView.setVisibility(View.GONE);
                }
                if (timePublishPanel.getVisibility() == View.VISIBLE && chargePanel.getVisibility() == View.GONE) {
                    activityBlankView.setVisibility(View.GONE);
                } else {
                    activityBlankView.setVisibility(View.VISIBLE);
                }
            });
            timePicker.show();
        }

    }

    /**
     * An empty path clears the cover image. Otherwise the file is uploaded, and the result applies
     * only when forced or when no cover has been set yet. Both success and failure set
     * coverLoaded, so a failed upload also blocks later unforced covers.
     */
    private void uploadCoverLocal(String localPath, boolean force) {
        BLog.e("ManuscriptEditFragment", "processVideoCoverLocal localPath is " + localPath);
        if (TextUtils.isEmpty(localPath)) {
            ImageLoader.getInstance().loadImage("", coverImage);
        } else {
            //upload cover image
            presenter.uploadFile(new File(localPath), new Presenter.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    if (force || !coverLoaded) {
                        coverLoaded = true;
                        viewData.coverUrl = s;
                        ImageLoader.getInstance().loadImage(viewData.coverUrl, coverImage);
                    }
                }

                @Override
                public void onFailure(String errorMsg) {
                    if (force || !coverLoaded) {
                        coverLoaded = true;
                        viewData.coverUrl = null;
                        ImageLoader.getInstance().loadImage("", coverImage);
                        ToastHelper.showShort(activity, R.string.upper_failed_upload_image);
                        File file = new File(localPath);
                        BLog.e("ManuscriptEditFragment", "upload cover image failed , errorMsg is " + errorMsg + " ,file exists :" + file.exists() + " ,file size : " + file.length());
                    }
                }

                @Override
                public void onAddReady(RequestAdd add) {

                }
            });
        }
    }

    private void showAlert(String msg){
        new android.support.v7.app.AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("知道了", null).show();
    }

    @Override
    public void onPartitionSelected(long type_id) {
        applyTypeId(type_id);
    }

    private void applyTypeId(long type_id) {
        if(isAdded()) {
            viewData.currentTypeId = type_id;
            for (Type type : viewData.typelist) {
                for (TypeChild child : type.typeChildren) {
                    if (child.id == viewData.currentTypeId) {
                        viewData.titleNotice = child.notice;
                        viewData.partName = type.name + "-" + child.name;
                        viewData.currentTypeCopyRight = child.copy_right;
                        break;
                    }
                }
            }
            partText.setText(viewData.partName);
            if (!TextUtils.isEmpty(viewData.titleNotice)) {
                titleNoticePanel.setVisibility(View.VISIBLE);
                // A notice replaces the plain title divider and switches the title hint to the
                // recommendation text.
                titleLine.setVisibility(View.GONE);
                titleNoticePanel.setVisibility(View.VISIBLE);
                titleNoticeText.setText(viewData.titleNotice);
                titleEdit.setHint(getString(R.string.upper_con_up_title_hint_rec));
            } else {
                titleNoticePanel.setVisibility(View.GONE);
                titleLine.setVisibility(View.VISIBLE);
                titleEdit.setHint(getString(R.string.upper_con_up_title_hint_normal));
            }
            if (viewData.currentTypeCopyRight == 2 || viewData.currentTypeCopyRight == 1) {
                applyCopyrightChoice(viewData.currentTypeCopyRight);
            } else {
                applyCopyrightChoice(viewData.copyrightChoosed);
            }
            updateCopyrightVisibility(viewData.currentTypeCopyRight);
        }
    }

    /**
     * Rule 1 leaves only the self-made row and rule 2 only the reprint row. Any other value shows
     * both.
     */
    private void updateCopyrightVisibility(int currentTypeCopyRightValue) {
        switch (currentTypeCopyRightValue) {
            case 1:
                copyRow.setVisibility(View.GONE);
                sourceRow.setVisibility(View.VISIBLE);
                break;
            case 2:
                copyRow.setVisibility(View.VISIBLE);
                sourceRow.setVisibility(View.GONE);
                break;
            default:
                copyRow.setVisibility(View.VISIBLE);
                sourceRow.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadDescFormat() {
        presenter.queryEditMaxNum(viewData.currentTypeId, viewData.copyrightChoosed, new Presenter.Callback<EditDesc>() {
            @Override
            public void onSuccess(EditDesc obj) {
                if(obj != null) {
                    viewData.desc_format_id = 0;
                    if (obj.desc_format != null) {
                        viewData.desc_format_id = obj.desc_format.id;
                    }

                    viewData.desc_length = obj.desc_length;

                    int lastTotal = 0;
                    if(desCountText.getText() != null){
                        String[] temp = desCountText.getText().toString().split("/");
                        lastTotal = Integer.valueOf(temp[0]);
                    }
                    desCountText.setText(String.format("%s/%s", lastTotal, viewData.desc_length));
                    bindLengthCounter(descEdit, desCountText, viewData.desc_length);
                }
            }

            @Override
            public void onFailure(String e) {

            }

            @Override
            public void onAddReady(RequestAdd add) {

            }

        });
    }

    private void applyCopyrightChoice(int choice) {
        switch (choice) {
            case 0:
                sourceCheck.setChecked(false);
                copyCheck.setChecked(false);
                viewData.copyrightChoosed = 0;
                zizhiSwitch.setChecked(true);
                zhuanzaiPanel.setVisibility(View.GONE);
                zizhiPanel.setVisibility(View.GONE);
                logoPanel.setVisibility(View.GONE);
                break;
            case 1:
                copyCheck.setChecked(false);
                sourceCheck.setChecked(true);
                zizhiPanel.setVisibility(View.VISIBLE);
                zhuanzaiPanel.setVisibility(View.GONE);
                zizhiSwitch.setChecked(viewData.copyrightNoReprint);
                logoPanel.setVisibility(View.VISIBLE);
                break;
            case 2:
                sourceCheck.setChecked(false);
                copyCheck.setChecked(true);
                zizhiSwitch.setChecked(true);
                zizhiPanel.setVisibility(View.GONE);
                zhuanzaiPanel.setVisibility(View.VISIBLE);
                copyWhereEdit.setText(viewData.copyrightZhuanzaiFrom == null ? "" : viewData.copyrightZhuanzaiFrom);
                logoPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        loadDescFormat();
    }

    private void setImeDoneAction(EditText text) {
        text.setOnEditorActionListener((v, actionId, event) -> {
            // actionId 0 (unspecified, as from an Enter key) also hides the keyboard. Returning
            // true consumes the action so no newline or focus move follows.
            if (EditorInfo.IME_ACTION_DONE == actionId || actionId == 0) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                return true;
            }
            return false;
        });
    }

    /**
     * One counter watcher per field, so binding the same field again replaces its watcher instead
     * of stacking a second one.
     */
    private final Map<EditText, TextWatcher> editorWatchers = new HashMap<>();

    /**
     * Drops the old watcher for this field, then adds one that rejects emoji and refreshes the
     * counter. The length counted is the EditText's character length, so each emoji-sized pair
     * counts as two.
     */
    private void bindLengthCounter(EditText editText, @Nullable TextView lenText, int max){
        TextWatcher lastTextWatcher = editorWatchers.get(editText);
        if(lastTextWatcher!=null){
            editText.removeTextChangedListener(lastTextWatcher);
        }
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only inserts of two or more characters are scanned. If any emoji is found, the
                // whole inserted chunk is cut out, the cursor goes back to where it began, and a
                // toast explains why.
                if (count >= 2) {//表情符号的字符长度最小为2
                    CharSequence input = s.subSequence(start, start + count);
                    if (EmojiUtils.containsEmoji(input.toString())) {
                        String strHead = s.subSequence(0, start).toString();
                        if ((start + count) < s.length()) {
                            String strTail = s.subSequence(start + count, s.length()).toString();
                            editText.setText(strHead + strTail);
                        } else {
                            editText.setText(strHead);
                        }
                        Selection.setSelection(editText.getText(), start);
                        ToastHelper.showShort(activity, R.string.upper_cannot_input_emoji);
                    }
                }

                updateCountText(lenText, max, editText.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        editText.addTextChangedListener(textWatcher);
        editorWatchers.put(editText, textWatcher);
    }

    /**
     * The count is red when over the limit and gray otherwise, followed by a gray "/max". For
     * example, 85 of 80 shows a red 85 and a gray "/80", whose plain text "85/80" saveViewData
     * parses back.
     */
    private void updateCountText(TextView lenText, int max, int count) {
        if (lenText != null) {
            String textFormat;
            if (count <= max) {
                textFormat = String.format(getGrayFontTag(), count);
            } else {
                textFormat = String.format(getRedFontTag(), count);
            }
            textFormat = textFormat.concat(String.format(getGrayFontTag(), ("/" + max)));
            lenText.setText(Html.fromHtml(textFormat));
        }
    }

    /**
     * The theme color is written into the font tag as the integer returned by ThemeUtils.
     */
    private String getGrayFontTag() {
        return "<font color=\""
                + ThemeUtils.getColor(getContext(), R.color.upper_txt_gray)
                + "\">%s</font>";
    }

    private String getRedFontTag() {
        return "<font color=\"#FF0000\">%s</font>";
    }

    private void addTagView(FlowLayout flowLayout, String tag) {
        TagView2 tagView = new TagView2(activity);
        FlowLayoutParams lp = new FlowLayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        tagView.setLayoutParams(lp);
        tagView.setData(tag);
        flowLayout.addView(tagView);
    }

    /**
     * Callers always get the live text values, because saveViewData runs first.
     */
    public ViewData getViewData() {
        saveViewData();
        return viewData;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only when every result is granted. With an empty results array the loop
        // never runs, so the picker also opens. A denial shows a dialog that cannot be cancelled
        // and only closes on its button.
        switch (requestCode) {
            case REQUESTCODE_PERMISSIONS_LOCATION:
                boolean isGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                    }
                }
                if (isGranted) {
                    openLocationPicker();
                } else {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.upper_permission_location).setCancelable(false).setPositiveButton(R.string.upper_known, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();
                }
                break;
        }
    }

    @Keep
    public static class ViewData implements Serializable,Cloneable{
        /**
         * Values for fromWhere. They choose the report events, default states and which parts of
         * the form appear.
         */
        public static final int WHERE_UPLOAD = 0;
        public static final int WHERE_EDIT = 1;
        public static final int WHERE_THIRD_PARTY = 2;

        public long aid;
        public int fromWhere;
        public String serverFilePath;
        public String localFilePath;
        public long currentTypeId; //分区的id
        public int currentTypeCopyRight;
        public int copyrightChoosed; //转载类型 0表示的是空 1表示自制 2表示转载
        public String relationFrom;
        public String partName;
        public String copyrightZhuanzaiFrom;//转载于
        public String title;
        public String titleNotice;
        public String coverUrl;
        public String des;
        public String dynamic;
        public boolean agreeUpperConvention;
        public int desCountAll;
        public int desCountDone;
        public int titleCountAll;
        public int titleCountDone;
        /**
         * Package-private, unlike the other counters, but still saved by saveViewData and
         * serialized.
         */
        int whereCountAll;
        int whereCountDone;
        public int dynamicCountAll;
        public int dynamicCountDone;
        public List<Type> typelist;
        public List<String> tagList;
        public List<String> topicList;
        public List<Video> videos;
        /**
         * Scheduled publish time in milliseconds, where 0 means none. timeStart and timeEnd give
         * the allowed window from the server.
         */
        public long timeSelect;
        public long timeStart;
        public long timeEnd;
        public String timeMsg;
        public boolean openElec;
        public boolean copyrightNoReprint = true;
        public boolean showMore;
        public Tip tip;
        public CusTip cus_tip;
        public String poi_title;
        public RequestAdd.PoiObject poi_object;
        public boolean moduleShowVote;
        public boolean moduleShowLottery;
        /**
         * Every permission starts true. restoreViewData locks each field whose flag has been set
         * to false.
         */
        public boolean can_add_video = true;
        public boolean can_copyright = true;
        public boolean can_cover = true;
        public boolean can_del_video = true;
        public boolean can_desc = true;
        public boolean can_dtime = true;
        public boolean can_elec = true;
        public boolean can_no_reprint = true;
        public boolean can_source = true;
        public boolean can_tag = true;
        public boolean can_tid = true;
        public boolean can_title = true;

        public boolean can_logo = true;//物理水印开关

        /**
         * Set once the user changes the dynamic text away from what the program wrote. It stops
         * tag-page topics from replacing the text.
         */
        public boolean has_edit_dyn = false;
        public boolean showElecPanel = true;
        public boolean showSepPanel = false;
        public boolean logo;
        public int desc_length = 250;
        public int desc_format_id;
        public RequestAdd.WaterMark waterMark;
        public String lotteryCfg;
        public String voteCfg;
        public String voteTitle;
        /**
         * 0 means no vote attached, which hides the top-vote option.
         */
        public int voteId;
        public long mission_id = 0;
        public boolean missionTag = true;
        public int bizFrom;
        public long[] follow_mids;
        public boolean topVote;
        /** The edited archive has a lottery bound to it (its rules' bind_lottery): the lottery text can't change. */
        public boolean bind_lottery;

        @Override
        public ViewData clone() throws CloneNotSupportedException {
            return (ViewData) super.clone();
        }
    }

    @Keep
    public static class Video implements Serializable, Cloneable {
        public String filename;
        public String title;
        public long cid;
        public FileEditorInfo editor;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || !(o instanceof Video)) return false;
            Video v1 = (Video) o;
            return objectEquals(this.title, v1.title)
                    && objectEquals(this.filename, v1.filename);
        }

        private boolean objectEquals(Object a, Object b) {
            return a == b || (a != null && a.equals(b));
        }

        @Override
        public Video clone(){
            Video v = null;
            try {
                v = (Video) super.clone();
            } catch (CloneNotSupportedException e) {
                ErrorLogger2.log(e);
            }
            return v;
        }
    }
}
