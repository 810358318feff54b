/*
 * Screens uploads started from outside apps through a URI whose query carries relation_from,
 * file_path and other values. On creation it loads the video SDK and leaves at once for
 * teenager-restricted users. Otherwise it checks storage permission and login and asks for
 * whichever is missing. Once both hold, refreshState runs on every resume and every OK result and
 * fetches preview data in the background. Users who may not upload see a forbidden panel that
 * explains a ban, a level or an identity problem. Allowed users have the file checked and the
 * relation source confirmed by the server before the manuscript upload screen opens. The level,
 * identified and previewLoading fields carry state between these steps.
 */
package com.bilibili.upper.contribute.up.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.R;
import app.player.ToastUtils;
import app.player.AppSettingsHelper;
import app.player.ErrorDialogs;
import app.player.VideoIntegrityChecker;
import app.player.TeenagerModeManager;
import app.player.MainRouteLauncher;
import app.player.UploadReporter;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.magicasakura.widgets.TintButton;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.ms.MeicamSdkLoader;
import com.bilibili.upper.api.bean.UperBean;
import com.bilibili.upper.contribute.up.api.ArchiveApiService;
import com.bilibili.upper.contribute.up.entity.AuthRelationFromBean;
import com.bilibili.upper.manuscript.bean.ThirdPartySubmissionParam;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.io.IOException;

import tv.danmaku.android.log.BLog;

public class UperOpenUploadAuthActivity extends AppCompatActivity implements View.OnClickListener {
    private Button vipIdentifyButton;
    private Button identityIdentifyButton;
    private Button chooseMaterialButton;
    private Button finishButton;
    private ProgressBar loadingView;
    private TextView unavailableReasonView;
    private LinearLayout vipIdentifyLayout;
    private FrameLayout forbiddenLayout;
    private FrameLayout promotionContainer;

    private FrameLayout vipUnavailableLayout;
    private FrameLayout vipAvailableLayout;
    private FrameLayout identityUnavailableLayout;
    private FrameLayout identityAvailableLayout;
    private ViewStub noPermissionStub;
    /**
     * Replaced by each incoming intent; relation_from, file_path and the other query values are
     * read from it later, so it must be set before loadPreviewData finishes.
     */
    private Uri uploadUri;
    private Context context;
    private UperBean.PreviewData previewData;
    /**
     * Set by loadPreviewData. Until a fetch shows a level of at least 1 and a confirmed identity,
     * each refresh fetches again.
     */
    private int level = 0;
    private boolean identified = false;
    /**
     * Guards loadPreviewData, so calls that overlap from resume, result and permission callbacks
     * start only one request.
     */
    private boolean previewLoading = false;
    private LinearLayout recogniseFailedView;


    /**
     * Carries the external upload URI as the intent data, which handleIntent later reads its query
     * values from.
     */
    public static Intent createIntent(Context context, Uri data) {
        Intent dViewIntent = new Intent(context, UperOpenUploadAuthActivity.class);
        dViewIntent.setData(data);
        return dViewIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title removal has to be requested before any content is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setContentView(R.layout.bili_app_activity_open_upload);
        context = this;
        // A missing native library or a null streaming context shows an error dialog and returns
        // before the views or the intent are handled.
        try {
            MeicamSdkLoader.initSdk(getApplicationContext());
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            ErrorDialogs.showError(this, EditorResources.Str.video_edit_failed_dlg_msg_cpu_not_supported);
            BLog.e("UperOpenUploadAuthActivity", "onCreate start ms init sdk error: " + unsatisfiedLinkError.getLocalizedMessage());
            return;
        } catch (NullPointerException npe) {
            ErrorDialogs.showError(this, EditorResources.Str.video_edit_failed_dlg_msg_need_upgrade);
            BLog.e("UperOpenUploadAuthActivity", "onCreate start ms init sdk nvsStreamingContext null");
            return;
        }
        // Restricted users are sent out at once, before any view is bound.
        if (TeenagerModeManager.getInstance().isRestricted("upper")) {
            finish();
            return;
        }
        initViews();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            uploadUri = intent.getData();
            if (uploadUri != null) {
                // A missing or empty source is logged and reported as out_unknown.
                String relationFrom = uploadUri.getQueryParameter("relation_from");
                if (TextUtils.isEmpty(relationFrom)) {
                    relationFrom = "out_unknown";
                }
                BLog.e("UperOpenUploadAuthActivity", "relationFrom = " + relationFrom);
                UploadReporter.reportSchemeUse(relationFrom);
            }
            // With storage permission, the views are reset and a missing login opens the login
            // screen for request 25889. Without permission, it is requested with code 25890, and
            // the answer arrives in onRequestPermissionsResult.
            if (PermissionHelper.hasPermissions((Context) this, PermissionHelper.STORAGE_PERMISSIONS)) {
                resetViews();
                if (!isLoggedIn()) {
                    Router.getGlobal().forResult(25889)
                            .withContext(context)
                            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .getInstance("activity://main/login/");
                }
            } else {
                PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, 25890, R.string.upper_permission_storage_video_photo);
            }
        }
    }

    /**
     * Clears level and identified so the next refresh fetches preview data again, and hides every
     * result panel and the choose-material button.
     */
    private void resetViews() {
        level = 0;
        identified = false;
        forbiddenLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        vipIdentifyLayout.setVisibility(View.GONE);
        vipUnavailableLayout.setVisibility(View.GONE);
        vipAvailableLayout.setVisibility(View.GONE);
        identityUnavailableLayout.setVisibility(View.GONE);
        identityAvailableLayout.setVisibility(View.GONE);
        chooseMaterialButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling login (25889) closes the screen, and a cancel from any other request is
        // ignored. An OK result from any request runs the checks again through refreshState.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (25889 == requestCode) {
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            refreshState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 25890) {
            // An empty result array counts as a denial, and the settings guide is shown.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionGuide();
            } else {
                // Uses the same gate as refreshState, so a user already confirmed with level 1 or
                // higher and a checked identity is not fetched again.
                if (isLoggedIn()
                        && (level < 1 || !identified)) {
                    forbiddenLayout.setVisibility(View.GONE);
                    loadPreviewData();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one right after onCreate, so the first fetch starts
        // here rather than in handleIntent.
        refreshState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the SDK load in onCreate.
        MeicamSdkLoader.releaseSdk();
    }

    private void initViews() {
        forbiddenLayout = (FrameLayout) findViewById(R.id.activity_open_upload_forbidden_fl);
        unavailableReasonView = (TextView) findViewById(R.id.activity_open_upload_unavailable_reason_tv);
        vipIdentifyLayout = (LinearLayout) findViewById(R.id.activity_open_upload_vip_identify_fl);
        promotionContainer = (FrameLayout) findViewById(R.id.fl_promotion_by_answer_question_container);
        vipUnavailableLayout = (FrameLayout) findViewById(R.id.activity_open_upload_vip_unavailable_fl);
        vipAvailableLayout = (FrameLayout) findViewById(R.id.activity_open_upload_vip_available_fl);
        identityUnavailableLayout = (FrameLayout) findViewById(R.id.activity_open_upload_identity_unavailable_fl);
        identityAvailableLayout = (FrameLayout) findViewById(R.id.activity_open_upload_identity_available_fl);

        vipIdentifyButton = (Button) findViewById(R.id.activity_open_upload_vip_identify_btn);
        vipIdentifyButton.setOnClickListener(this);
        identityIdentifyButton = (Button) findViewById(R.id.activity_open_upload_identity_identify_btn);
        identityIdentifyButton.setOnClickListener(this);
        chooseMaterialButton = (Button) findViewById(R.id.activity_open_upload_choose_material_btn);
        chooseMaterialButton.setOnClickListener(this);
        finishButton = (Button) findViewById(R.id.activity_open_upload_finish_btn);
        finishButton.setOnClickListener(this);
        loadingView = (ProgressBar) findViewById(R.id.activity_open_upload_loading_view);
        noPermissionStub = (ViewStub) findViewById(R.id.activity_open_upload_no_permission_guide);
        recogniseFailedView = (LinearLayout) findViewById(R.id.recognise_video_failed);
        TintButton btnReSelectVideos = (TintButton) findViewById(R.id.btn_reselect_videos);
        // Reselect comes from the recognise-failed panel and leads to the video picker.
        btnReSelectVideos.setOnClickListener((v) -> openVideoPicker());
    }

    /**
     * On each call: without storage permission the guide is shown. Without login, the login screen
     * opens for result 25889. Otherwise the preview fetch runs unless the user is already known to
     * have level 1 or higher and a confirmed identity.
     */
    private void refreshState() {
        if (PermissionHelper.hasPermissions((Context) this, PermissionHelper.STORAGE_PERMISSIONS)) {
            hidePermissionGuide();
            if (isLoggedIn()) {
                if (level < 1
                        || !identified) {
                    forbiddenLayout.setVisibility(View.GONE);
                    loadPreviewData();
                }
            } else {
                Router.getGlobal().forResult(25889)
                        .withContext(context)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .getInstance("activity://main/login/");
            }
        } else {
            showPermissionGuide();
        }
    }

    private void showPermissionGuide() {
        // Making the stub visible inflates it the first time, so the guide's views below can be
        // found only after this line.
        noPermissionStub.setVisibility(View.VISIBLE);
        finishButton.setVisibility(View.GONE);
        View backView = findViewById(R.id.capture_permission_back);
        View permissionButton = findViewById(R.id.capture_permission_button);
        TextView msgView = (TextView) findViewById(R.id.capture_permission_msg);
        TextView titleView = (TextView) findViewById(R.id.capture_permission_title);
        titleView.setText(R.string.upper_open_storage_permission);
        msgView.setText(R.string.upper_setting_open_photo_permission);
        permissionButton.setOnClickListener(v -> AppSettingsHelper.openPermissionSettings(UperOpenUploadAuthActivity.this));
        // The guide's back control closes the screen.
        backView.setOnClickListener(v -> UperOpenUploadAuthActivity.this.finish());
    }

    private void hidePermissionGuide() {
        noPermissionStub.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
    }

    private boolean isFileTooLarge(String videoPath) {
        File file = new File(videoPath);
        BLog.e("UperOpenUploadAuthActivity", "upload file length = " + file.length());
        // The limit is 8 × 1024³ = 8,589,934,592 bytes; a file of exactly that size passes, and
        // one byte more fails.
        return file.length() > 8L * 1024L * 1024L * 1024L;
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        BLog.e("UperOpenUploadAuthActivity", "dismissLoadingView");
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty result shows a toast and hides the loading view. JSON that does not map to preview
     * data is read again as a base response so its message can be shown, and then the screen
     * closes.
     */
    private void loadPreviewData() {
        // A fetch already in flight makes this call return at once.
        if (previewLoading) {
            return;
        }
        previewLoading = true;
        showLoadingView();
        // The route runs off the UI thread, and the continuation runs on the UI thread so that it
        // can touch the views.
        Task.callInBackground(() -> (String) Router.getGlobal().withContext(context).open("action://uper/preview-data/"))
                .continueWith((task) -> {
                    // Cleared before any branch, so a later refresh can fetch again even after an
                    // empty or failed result.
                    previewLoading = false;
                    // An empty result shows a server-error toast and leaves the screen open.
                    if (TextUtils.isEmpty((String) task.getResult())) {
                        ToastUtils.showShort(context, getResources().getString(R.string.upper_server_error));
                        hideLoadingView();
                    } else {
                        // When the result does not map to preview data, it is read again as a base
                        // response so that its message can be toasted before the screen closes.
                        previewData = JSON.parseObject((String) task.getResult(), UperBean.PreviewData.class);
                        if (previewData == null) {
                            BaseResponse resp = JSON.parseObject((String) task.getResult(), BaseResponse.class);
                            if (resp != null && !TextUtils.isEmpty(resp.message)) {
                                ToastUtils.showShort(context, resp.message);
                            }
                            finish();
                            return null;
                        }
                        // Any upload-info value other than 1 shows the forbidden panel. The
                        // reported type is 1 for a banned user and 2 otherwise, and 3 is used
                        // below for a file that fails the checks.
                        if (previewData.uploadinfo.info != 1) {
                            forbiddenLayout.setVisibility(View.VISIBLE);
                            int type = 1;
                            if (previewData.myinfo.banned) {
                                unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_ban);
                                vipIdentifyLayout.setVisibility(View.GONE);
                            } else {
                                type = 2;
                                level = previewData.myinfo.level;
                                // An identity-check code of 0 counts as identified; any other code
                                // does not.
                                identified = previewData.myinfo.identifyCheck.code == 0;
                                vipIdentifyLayout.setVisibility(View.VISIBLE);
                                if (level < 1
                                        || !identified) {
                                    unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_not_vip);
                                }
                                // Each requirement shows either its met or its unmet panel. For
                                // example, level 0 with code 0 shows the VIP-unavailable and
                                // identity-available panels with the not-VIP reason.
                                vipUnavailableLayout.setVisibility(level < 1 ? View.VISIBLE : View.GONE);
                                vipAvailableLayout.setVisibility(level >= 1 ? View.VISIBLE : View.GONE);
                                identityUnavailableLayout.setVisibility(identified ? View.GONE : View.VISIBLE);
                                identityAvailableLayout.setVisibility(identified ? View.VISIBLE : View.GONE);
                                //等级大于0，但没有实名认证
                                if (level > 0
                                        && !identified) {
                                    unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_not_identified);
                                    promotionContainer.setVisibility(View.GONE);
                                }
                            }
                            UploadReporter.reportPrivilegesShow(type);
                        } else {
                            vipIdentifyLayout.setVisibility(View.GONE);
                            //获取发布的视频
                            String filePath = uploadUri.getQueryParameter("file_path");
                            // A file that passes moves on to the server check of the relation
                            // source. A failing file already has its reason text set and the
                            // choose button shown by checkVideoFile.
                            if (checkVideoFile(filePath)) {
                                //进入到正常的稿件上传流程
                                requestAuthRelation();
                            } else {
                                UploadReporter.reportPrivilegesShow(3);
                                forbiddenLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        hideLoadingView();
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    private boolean isLoggedIn() {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /**
     * @param path 文件路径
     * @return true 符合要求  false 不符合要求
     */
    private boolean checkVideoFile(String path) {
        // Each failing check sets the reason text, shows the choose-material button and returns
        // false; only a file that passes every check returns true.
        boolean ret = false;
        if (TextUtils.isEmpty(path)) {
            unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_path_error);
            chooseMaterialButton.setVisibility(View.VISIBLE);
            return ret;
        }
        File file = new File(path);
        // The file must exist, must not lie inside this app's data directory, and must pass the
        // integrity check.
        if (!file.exists() || isInAppDataDir(file) || !VideoIntegrityChecker.isVideoIntact(path)) {
            unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_path_error);
            chooseMaterialButton.setVisibility(View.VISIBLE);
            return ret;
        }
        // The duration check is skipped when no streaming context exists; the size check still
        // runs.
        if (NvsStreamingContext.getInstance() != null) {
            NvsAVFileInfo avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
            if (avFileInfo == null) {
                unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_no_video_info);
                chooseMaterialButton.setVisibility(View.VISIBLE);
                return ret;
            }
            long duration = avFileInfo.getDuration();
            // The duration is in microseconds, as the millisecond log shows. For example,
            // 2,500,000 logs 2500 ms and is rejected, while 3,000,000 passes.
            if (duration < 3000000L) {//3s
                BLog.d("UperOpenUploadAuthActivity", "media duration = " + (duration / 1000L) + "ms");
                unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_short_min_duration);
                chooseMaterialButton.setVisibility(View.VISIBLE);
                return ret;
            }
        }
        // Size is checked last, after the cheaper path checks and the duration check.
        if (!isFileTooLarge(path)) {
            ret = true;
        } else {
            unavailableReasonView.setText(R.string.upper_open_upload_forbidden_reason_exceed_max_size);
            chooseMaterialButton.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    private boolean isInAppDataDir(File file) {
        try {
            // Both paths are made canonical, so symbolic links and relative segments cannot hide a
            // file inside the data directory. The appended separator keeps a sibling such as
            // dataDir plus "2/x.mp4" from matching.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as inside the data directory, so the file is
            // rejected.
            return true;
        }
    }

    /**
     * Opens the root route first and then the manuscript upload route. The upload route receives
     * the full URI as jump params and the serialized third-party parameter. This screen then
     * closes.
     */
    private void goToManuscriptUpload(String data) {
        showLoadingView();
        BLog.d("UperOpenUploadAuthActivity", "query: " + uploadUri.getQuery());
        String relationFrom = uploadUri.getQueryParameter("relation_from");
        if (TextUtils.isEmpty(relationFrom)) {
            relationFrom = "out_unknown";
        }
        BLog.d("UperOpenUploadAuthActivity", "relationFrom: " + relationFrom);
        BLog.d("UperOpenUploadAuthActivity", "filePath: " + uploadUri.getQueryParameter("file_path"));
        BLog.d("UperOpenUploadAuthActivity", "thumbData: " + uploadUri.getQueryParameter("thumb_data"));
        String title= uploadUri.getQueryParameter("video_title");
        BLog.d("UperOpenUploadAuthActivity", title+title);
        Router.getGlobal().withContext(context).getInstance("bilibili://root");
        Router.getGlobal().withContext(context).withExtra("edit_type", 1).withExtra("show_eidt_again", true).withExtra("FROM_WHERE", 7)
                .withExtra("JUMP_PARAMS", uploadUri.toString()).withExtra("THIRD_PARTY_SUBMISSION_PARAM", data).getInstance("activity://uper/manuscript-up/");
        finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The VIP button opens the answer landing page, and the identity button opens the
        // phone-binding page; both go through the in-app browser route.
        if (vid == vipIdentifyButton.getId()) {
            Router.getGlobal().withContext(context)
                    .canOpen(Uri.parse("https://account.example/answer/landing"))
                    .getInstance("bilibili://browser");
        } else if (vid == identityIdentifyButton.getId()) {
            //跳转修改手机号页面
            Router.getGlobal().withContext(context)
                    .canOpen(Uri.parse("https://passport.example/account/mobile/security/bindphone"))
                    .getInstance("bilibili://browser");
        } else if (vid == chooseMaterialButton.getId()) {
            openVideoPicker();
        } else if (vid == finishButton.getId()) {
            // Finishing goes through a confirmation dialog rather than closing at once.
            showQuitDialog();
        }
    }

    /**
     * Needs previewData to be loaded, because the picker tip content and link are read from it.
     * The picker source is fixed at 0x5011, and this screen closes after the picker opens.
     */
    private void openVideoPicker() {
        Router.getGlobal().withContext(context).getInstance("bilibili://root");
        Router.getGlobal().withContext(this)
                .withExtra("video_picker_tip_content", previewData.tip.content)
                .withExtra("video_picker_tip_url", previewData.tip.link)
                .withExtra("video_picker_from", 0x5011).getInstance("activity://uper/video-picker/");
        finish();
    }

    private void showQuitDialog() {
        // The dialog cannot be dismissed by back or an outside touch; only the positive button
        // closes the screen.
        new AlertDialog.Builder(this)
                .setMessage(R.string.upper_open_upload_alert_quit_upload)
                .setCancelable(false)
                .setNegativeButton(R.string.upper_cancel, null)
                .setPositiveButton(R.string.upper_sure, (dialog, which) -> finish()).create().show();
    }

    /**
     * Asks the server to confirm the relation_from value from the URI. On success it goes to the
     * upload screen with a ThirdPartySubmissionParam built from the answer. Every failure path
     * shows the recognise-failed panel, whose reselect button opens the picker.
     */
    public void requestAuthRelation() {
        showLoadingView();
        String relationFrom = uploadUri.getQueryParameter("relation_from");
        if (!TextUtils.isEmpty(relationFrom)) {
            ServiceFactory.createService(ArchiveApiService.class).authRelationFrom(MainRouteLauncher.getAccessKey(), relationFrom).enqueue(new OkRetroGeneralCallback() {
                @Override
                public void onSuccess(Object generalResponse) {
                    handleResponse((GeneralResponse) generalResponse);
                }

                public void handleResponse(GeneralResponse<AuthRelationFromBean> result) {
                    hideLoadingView();
                    // A null response, null data or a null relation source counts as failure; the
                    // log shows the server message when there is one.
                    if (result == null || result.data == null || result.data.relationFrom == null) {
                        BLog.e("UperOpenUploadAuthActivity", result == null ? "result null" : result.message);
                        recogniseFailedView.setVisibility(View.VISIBLE);
                    } else {
                        // The parameter is built from the server's relation source and passed on
                        // as its string form, which the success screen later parses as JSON.
                        ThirdPartySubmissionParam thirdPartySubmissionParam = new ThirdPartySubmissionParam(result.data.relationFrom);
                        goToManuscriptUpload(thirdPartySubmissionParam.toString());
                    }
                }

                @Override
                public void onError(Throwable t) {
                    hideLoadingView();
                    recogniseFailedView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // An empty relation_from shows the failure panel without any request, and the loading
            // view shown above stays visible.
            recogniseFailedView.setVisibility(View.VISIBLE);
        }
    }
}
