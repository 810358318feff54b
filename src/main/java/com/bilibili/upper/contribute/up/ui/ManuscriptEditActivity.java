package com.bilibili.upper.contribute.up.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.upper.contribute.up.entity.QueryArchiveResponse;
import com.bilibili.upper.contribute.up.entity.RequestAdd;

import java.util.ArrayList;
import java.util.Arrays;

import app.player.R;
import app.player.ToastHelper;
import app.player.UploadFragment;

/**
 * 编辑稿件: an uploaded manuscript's form, read from the archive API by its aid and sent back as an
 * edit. Extra "aid".
 */
public class ManuscriptEditActivity extends BaseToolbarActivity {

    public ManuscriptEditFragment editFragment;
    /** The upload of a replacement part; none until one is added. */
    @Nullable
    public UploadFragment uploadFragment;

    private TextView freeDataTip;
    private Presenter presenter;

    public static Intent createIntent(Context context, long aid) {
        return new Intent(context, ManuscriptEditActivity.class).putExtra("aid", aid);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_manuscript_up);
        ensureToolbar();
        showBackButton();
        setTitle(R.string.upper_manuscript_edit_title);
        freeDataTip = findViewById(R.id.tv_free_data_tip);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        presenter = new Presenter(this);
        if (savedInstanceState != null) {
            editFragment = (ManuscriptEditFragment) getSupportFragmentManager().findFragmentByTag("ManuscriptEditFragment");
        }
        if (editFragment == null) {
            long aid = getIntent().getLongExtra("aid", 0);
            presenter.queryArchive2(aid, new Presenter.Callback<QueryArchiveResponse>() {
                @Override
                public void onSuccess(QueryArchiveResponse data) {
                    editFragment = ManuscriptEditFragment.newInstance(toViewData(data));
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_manuscript_edit, editFragment, "ManuscriptEditFragment").commitAllowingStateLoss();
                }

                @Override
                public void onFailure(String message) {
                    ToastHelper.showShort(ManuscriptEditActivity.this, TextUtils.isEmpty(message) ? getString(R.string.upper_archive_load_failed) : message);
                    finish();
                }

                @Override
                public void onAddReady(RequestAdd add) {
                }
            });
        }
    }

    /** The archive's fields in the form's terms, with what its rules let the author change. */
    static ManuscriptEditFragment.ViewData toViewData(QueryArchiveResponse data) {
        ManuscriptEditFragment.ViewData viewData = new ManuscriptEditFragment.ViewData();
        viewData.fromWhere = ManuscriptEditFragment.ViewData.WHERE_EDIT;
        QueryArchiveResponse.ArchiveBean archive = data.archive;
        if (archive != null) {
            viewData.aid = archive.aid;
            viewData.currentTypeId = archive.tid;
            viewData.title = archive.title;
            viewData.coverUrl = archive.cover;
            viewData.des = archive.desc;
            viewData.dynamic = archive.dynamic;
            viewData.copyrightChoosed = archive.copyright;
            viewData.copyrightZhuanzaiFrom = archive.source;
            viewData.copyrightNoReprint = archive.no_reprint == 1;
            viewData.timeSelect = archive.dtime * 1000L;
            viewData.mission_id = archive.mission_id;
            viewData.poi_object = archive.poi_object;
            viewData.tagList = TextUtils.isEmpty(archive.tag) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(archive.tag.split(",")));
        }
        if (data.videos != null) {
            viewData.videos = new ArrayList<>();
            for (QueryArchiveResponse.VideosBean bean : data.videos) {
                ManuscriptEditFragment.Video video = new ManuscriptEditFragment.Video();
                video.filename = bean.filename;
                video.title = bean.title;
                video.cid = bean.cid;
                viewData.videos.add(video);
            }
        }
        if (data.dpub != null) {
            viewData.timeStart = data.dpub.deftime * 1000L;
            viewData.timeEnd = data.dpub.deftime_end * 1000L;
            viewData.timeMsg = data.dpub.deftime_msg;
        }
        if (data.arc_elec != null) {
            viewData.showElecPanel = data.arc_elec.show;
            viewData.openElec = data.arc_elec.state == 1;
        }
        QueryArchiveResponse.RulesBean rules = data.rules;
        if (rules != null) {
            viewData.can_desc = rules.desc;
            viewData.can_title = rules.title;
            viewData.can_tag = rules.tag;
            viewData.can_tid = rules.tid;
            viewData.can_cover = rules.cover;
            viewData.can_source = rules.source;
            viewData.can_dtime = rules.dtime;
            viewData.can_copyright = rules.copyright;
            viewData.can_no_reprint = rules.no_reprint;
            viewData.can_add_video = rules.add_video;
            viewData.can_del_video = rules.del_video;
            viewData.can_elec = rules.elec;
            viewData.missionTag = rules.mission_tag;
        }
        viewData.waterMark = data.watermark;
        return viewData;
    }

    private void submit() {
        if (editFragment == null) {
            return;
        }
        editFragment.saveViewData();
        if (!presenter.validate(editFragment.getViewData())) {
            return;
        }
        presenter.editManuscript(null, editFragment, new Presenter.Callback<String>() {
            @Override
            public void onSuccess(String message) {
                ToastHelper.showShort(ManuscriptEditActivity.this, message);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.showShort(ManuscriptEditActivity.this, TextUtils.isEmpty(message) ? getString(R.string.upper_contribute_failed) : message);
            }

            @Override
            public void onAddReady(RequestAdd add) {
            }
        }, uploadFragment == null ? Presenter.UploadStatus.success : Presenter.UploadStatus.upload);
    }

    public void hideFreeDataTip() {
        freeDataTip.setVisibility(View.GONE);
    }

    public void showFreeDataTip() {
        freeDataTip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }
}
