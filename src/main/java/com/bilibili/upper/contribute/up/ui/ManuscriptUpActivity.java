package com.bilibili.upper.contribute.up.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.studio.videoeditor.common.intent.IntentDataKeeper;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.mux.MuxListener;
import com.bilibili.studio.videoeditor.help.mux.Muxer2;
import com.bilibili.upper.contribute.up.entity.FileEditorInfo;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.contribute.up.entity.ResultAdd;
import com.bilibili.upper.draft.DraftBean;
import com.bilibili.upper.draft.DraftStore;

import java.io.Serializable;

import app.player.R;
import app.player.UploadFragment;
import app.player.VideoGenerateFragment;

/**
 * 投稿: a new manuscript's upload and form. The video (a picked file, a draft's, or the one the editor
 * makes) uploads in the top panel while the form below is filled in; submitting sends the form
 * once the upload has its server file, then shows the success page.
 *
 * Extras: FROM_WHERE, edit_type (1 a file, 2 the editor's timeline to be made first),
 * edit_video_file, edit_video_info (an IntentDataKeeper key), INTENTE_DATA_DRAFTID, JUMP_PARAMS,
 * show_eidt_again, THIRD_PARTY_SUBMISSION_PARAM.
 */
public class ManuscriptUpActivity extends BaseToolbarActivity {

    /** What the form doesn't keep: the editor's use of the video, sent with it. */
    public static class ViewData implements Serializable {
        @Nullable
        public FileEditorInfo editor;
    }

    public ManuscriptEditFragment editFragment;
    @Nullable
    public UploadFragment uploadFragment;
    @Nullable
    VideoGenerateFragment generateFragment;
    final ViewData viewData = new ViewData();

    private TextView freeDataTip;
    private int fromWhere;
    @Nullable
    private String videoPath;
    /** The add request waiting for the upload's server file (the form was sent while uploading). */
    @Nullable
    private RequestAdd pendingAdd;
    private Presenter.UploadStatus uploadStatus = Presenter.UploadStatus.none;
    @Nullable
    private EditVideoInfo editVideoInfo;
    private long draftId;
    private String fromType;
    @Nullable
    private MuxListener muxListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_manuscript_up);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_contribute_title);
        freeDataTip = findViewById(R.id.tv_free_data_tip);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());

        Intent intent = getIntent();
        fromWhere = intent.getIntExtra("FROM_WHERE", 0);
        EditVideoInfo editInfo = null;
        String editKey = intent.getStringExtra("edit_video_info");
        if (editKey != null) {
            editInfo = IntentDataKeeper.Companion.getInstance().getData(this, editKey, EditVideoInfo.class);
        }
        editVideoInfo = editInfo;
        if (editInfo != null) {
            viewData.editor = Presenter.buildFileEditorInfo(editInfo);
        }
        long draftId = intent.getLongExtra("INTENTE_DATA_DRAFTID", 0);

        ManuscriptEditFragment.ViewData formData = new ManuscriptEditFragment.ViewData();
        formData.fromWhere = fromWhere == 7 ? ManuscriptEditFragment.ViewData.WHERE_THIRD_PARTY : ManuscriptEditFragment.ViewData.WHERE_UPLOAD;
        formData.relationFrom = intent.getStringExtra("JUMP_PARAMS");
        String fromType = "UPLOAD_FROM_UP";
        if (draftId != 0) {
            DraftBean draft = DraftStore.getInstance(this).getDraftById(draftId);
            if (draft != null) {
                videoPath = draft.filePath;
                fromType = "UPLOAD_FROM_DRFT";
            }
        } else if (intent.getIntExtra("edit_type", 1) == 2 && editInfo != null) {
            // the editor's timeline is made into a file first; its upload starts once it exists
            videoPath = null;
        } else {
            videoPath = intent.getStringExtra("edit_video_file");
        }

        // the form extracts its first cover from the video as its view is made
        formData.localFilePath = videoPath;
        if (savedInstanceState == null) {
            editFragment = ManuscriptEditFragment.newInstance(formData);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_manuscript_edit, editFragment, "ManuscriptEditFragment").commitNow();
        } else {
            editFragment = (ManuscriptEditFragment) getSupportFragmentManager().findFragmentByTag("ManuscriptEditFragment");
        }
        editFragment.setAgainVisible(intent.getBooleanExtra("show_eidt_again", false));
        editFragment.applyEditInfo(editInfo);
        this.draftId = draftId;
        this.fromType = fromType;
    }

    /** The video's upload or making starts once the form's views exist (the fragment's view is made as the activity starts). */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (videoPath != null) {
            startUpload(videoPath, draftId, fromType);
        } else if (editVideoInfo != null) {
            makeVideo(editVideoInfo);
        }
    }

    private void makeVideo(EditVideoInfo editInfo) {
        generateFragment = new VideoGenerateFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_upload_status, generateFragment).commitNow();
        uploadStatus = Presenter.UploadStatus.videoing;
        Muxer2 muxer = Muxer2.getInstance(this);
        muxer.addListener(muxListener = new MuxListener() {
            @Override
            public void onStart() {
                generateFragment.showGenerating();
            }

            @Override
            public void onProgress(int progress) {
                generateFragment.updateProgress(progress);
            }

            @Override
            public void onSuccess(String dstFile) {
                muxer.removeListener(this);
                uploadStatus = Presenter.UploadStatus.video_success;
                startUpload(dstFile, 0, "UPLOAD_FROM_UP");
            }

            @Override
            public void onCancel() {
                muxer.removeListener(this);
            }

            @Override
            public void onFailure(String cause) {
                uploadStatus = Presenter.UploadStatus.video_fail;
                generateFragment.showFailure();
            }
        });
        if (!muxer.isProcessing()) {
            muxer.setMuxInfo(editInfo.getMuxInfo(this)).start();
        }
    }

    private void startUpload(String path, long id, String fromType) {
        videoPath = path;
        editFragment.setLocalFile(path, viewData.editor);
        uploadFragment = UploadFragment.newInstance(getSupportFragmentManager(), path, false, false, id, fromType);
        uploadFragment.setListener(new UploadFragment.UploadListener() {
            @Override
            public void onResumed() {
                uploadStatus = Presenter.UploadStatus.upload;
            }

            @Override
            public void onPaused() {
                uploadStatus = Presenter.UploadStatus.pause;
            }

            @Override
            public void onFailed() {
                uploadStatus = Presenter.UploadStatus.fail;
            }

            @Override
            public void onSuccess(String resultFile) {
                uploadStatus = Presenter.UploadStatus.success;
                editFragment.setServerFilePath(resultFile);
                if (pendingAdd != null) {
                    RequestAdd add = pendingAdd;
                    pendingAdd = null;
                    add.videos.get(0).filename = resultFile;
                    editFragment.presenter.sendAdd(add, addCallback);
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_upload_status, uploadFragment, "UploadFragment").commitNowAllowingStateLoss();
        uploadStatus = Presenter.UploadStatus.upload;
    }

    private void submit() {
        Presenter presenter = editFragment.presenter;
        editFragment.saveViewData();
        if (!presenter.checkVideoStatus(uploadStatus == Presenter.UploadStatus.videoing || uploadStatus == Presenter.UploadStatus.video_fail
                ? uploadStatus : (videoPath == null ? Presenter.UploadStatus.none : Presenter.UploadStatus.video_success), this)) {
            return;
        }
        if (!presenter.checkUploadStatus(uploadStatus, uploadFragment) || !presenter.validate(editFragment.getViewData())) {
            return;
        }
        presenter.addManuscript(editFragment.getViewData().relationFrom, null, viewData, editFragment, addCallback, uploadStatus);
    }

    private final Presenter.Callback<ResultAdd> addCallback = new Presenter.Callback<ResultAdd>() {
        @Override
        public void onSuccess(ResultAdd data) {
            Bundle args = new Bundle();
            args.putSerializable("contribute_success_banner_recommend", data.contriSucBanner);
            args.putString("THIRD_PARTY_SUBMISSION_PARAM", getIntent().getStringExtra("THIRD_PARTY_SUBMISSION_PARAM"));
            ContributeSuccessFragment success = new ContributeSuccessFragment();
            success.setArguments(args);
            findViewById(R.id.btn_submit).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_manuscript_edit, success).commitAllowingStateLoss();
            if (uploadFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(uploadFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onFailure(String message) {
            editFragment.presenter.showMessage(TextUtils.isEmpty(message) ? getString(R.string.upper_contribute_failed) : message);
        }

        @Override
        public void onAddReady(RequestAdd add) {
            // sent when the upload gives the server file
            pendingAdd = add;
        }
    };

    /** The editor's edit that this manuscript's video comes from; null for a picked file. */
    @Nullable
    public EditVideoInfo getEditVideoInfo() {
        return editVideoInfo;
    }

    public void hideFreeDataTip() {
        freeDataTip.setVisibility(View.GONE);
    }

    public void showFreeDataTip() {
        freeDataTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        if (editFragment != null && editFragment.presenter != null) {
            editFragment.presenter.release();
        }
        if (muxListener != null) {
            Muxer2.getInstance(this).removeListener(muxListener);
            muxListener = null;
        }
        super.onDestroy();
    }
}
