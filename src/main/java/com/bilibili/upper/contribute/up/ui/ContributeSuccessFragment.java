/*
 * Shows the screen that follows a successful upload submission. On first creation it reports the
 * success and posts an upload-success event. It reads the recommend banner, the entry source and
 * the third-party submission parameters from the arguments. It then inflates the layout, wires the
 * clicks and fills the banner once the view exists. Clicks lead to the archive manager, the video
 * picker, the in-app browser for banner links, or back to the calling app through its scheme. The
 * fields set in onCreate are read by every later step, so onCreate has to run before the view
 * methods.
 */
package com.bilibili.upper.contribute.up.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.StringUtils3;
import app.player.EditUtils;
import app.player.R;
import app.player.EventBus4;
import app.player.UploadReporter;
import app.player.TimeUtils3;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.router.Router;
import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.contribute.up.entity.ContriSucBanner;
import com.bilibili.upper.contribute.up.event.EventUploadSuccess;
import com.bilibili.upper.manuscript.bean.ThirdPartySubmissionParam;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class ContributeSuccessFragment extends Fragment implements View.OnClickListener {

    private Button manageButton;
    private Button contributeAgainButton;

    private LinearLayout recommendLayout;
    private SimpleDraweeView recommendImage;
    private TextView recommendTitleView;
    private FrameLayout recommendTipLayout;
    private TextView recommendTipView;
    private TextView recommendDateView;

    private Button finishButton;

    /**
     * Null when the arguments lack it or there are no arguments; bindRecommendBanner then hides
     * the recommend card.
     */
    private ContriSucBanner banner;
    /**
     * Parsed from a JSON string in the arguments; stays null when there are no arguments, and
     * canShowBackThirdParty then returns false.
     */
    private ThirdPartySubmissionParam thirdPartyParam;

    /**
     * 入口来源，决定再次投稿时视频选择页的来源值。
     */
    private int bizFrom;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reported only on first creation, so a fragment re-created from saved state does not
        // count the same submission twice.
        if (savedInstanceState == null) {
            UploadReporter.reportSubmitSuccess();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            banner = (ContriSucBanner) bundle.getSerializable("contribute_success_banner_recommend");
            bizFrom = bundle.getInt("contribute_success_biz_from", 0);
            // The parameter arrives as a JSON string and is mapped onto ThirdPartySubmissionParam
            // by the JSON library.
            String param = bundle.getString("THIRD_PARTY_SUBMISSION_PARAM", "");
            thirdPartyParam = JSON.parseObject(param, ThirdPartySubmissionParam.class);
        }

        // Posted only on first creation, not when the fragment is re-created.
        if (savedInstanceState == null) {
            EventBus4.getInstance().post(new EventUploadSuccess());
        }

        BLog.e("SucessUpFragment", "---onCreate-");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.bili_app_fragment_contribute_success, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding waits until initViews has found the views; the banner itself was read in
        // onCreate.
        bindRecommendBanner();
    }

    /**
     * Finds each view and registers this fragment as the click listener for both buttons, the
     * recommend card and the tip. The return-to-app entry is shown only when canShowBackThirdParty
     * allows it.
     */
    private void initViews(View root) {
        manageButton = (Button) root.findViewById(R.id.contribute_success_manuscript_manage_btn);
        manageButton.setOnClickListener(this);

        contributeAgainButton = (Button) root.findViewById(R.id.contribute_success_contribute_again_btn);
        contributeAgainButton.setOnClickListener(this);

        recommendLayout = (LinearLayout) root.findViewById(R.id.contribute_success_recommend_ll);
        recommendLayout.setOnClickListener(this);

        recommendImage = (SimpleDraweeView) root.findViewById(R.id.contribute_success_recommend_iv);

        recommendTitleView = (TextView) root.findViewById(R.id.contribute_success_recommend_title_tv);

        recommendTipLayout = (FrameLayout) root.findViewById(R.id.contribute_success_recommend_tip_fl);
        recommendTipView = (TextView) root.findViewById(R.id.contribute_success_recommend_tip_tv);
        recommendTipView.setOnClickListener(this);

        recommendDateView = (TextView) root.findViewById(R.id.contribute_success_recommend_date_tv);

        finishButton = (Button) root.findViewById(R.id.activity_open_upload_finish_btn);
        finishButton.setOnClickListener(this);

        TextView bakeToThirdParty = (TextView) root.findViewById(R.id.tv_goto_third_party);
        // Unless all conditions hold, the entry keeps the visibility set in the layout; when it is
        // shown, the show is reported with the relation source.
        if (canShowBackThirdParty()) {
            UploadReporter.reportOutReturnShow(thirdPartyParam.getRelationFrom());
            bakeToThirdParty.setVisibility(View.VISIBLE);
            bakeToThirdParty.setText(getBackThirdPartyText());
        }
        bakeToThirdParty.setOnClickListener(v -> {
            backToThirdParty();
        });
    }

    private void backToThirdParty() {
        UploadReporter.reportOutReturnClick(thirdPartyParam.getRelationFrom());
        // Builds a view intent from the scheme and starts it only when at least one activity
        // resolves it. When none resolves or the start throws, only a log line is written and the
        // user stays on this screen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(thirdPartyParam.getScheme()));
        List<ResolveInfo> appList = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if (!appList.isEmpty()) {
            try {
                startActivity(intent);
                // Returns so that the no-receiver log below is written only when nothing was
                // started.
                return;
            } catch (ActivityNotFoundException e) {
                BLog.e("SucessUpFragment", "backToThirdParty failed activity");
            }
        }
        BLog.e("SucessUpFragment", "backToThirdParty failed no receiver");
    }

    /**
     * 是否需要显示返回到第三方入口：
     *
     * 1、canShowBackEntrance() 为 true
     * 2、name不为空
     * 3、schema不为空
     */
    private boolean canShowBackThirdParty() {
        // Checks run in order and each failure logs its own reason, so the log shows which
        // condition hid the entry.
        if (thirdPartyParam == null) {
            BLog.e("SucessUpFragment", "showBackThirdParty return false mThirdPartySubmissionParam null");
            return false;
        }
        if (!thirdPartyParam.canShowBackEntrance()) {
            BLog.e("SucessUpFragment", "showBackThirdParty return false show back entrance false");
            return false;
        }
        if (TextUtils.isEmpty(thirdPartyParam.getAppName())) {
            BLog.e("SucessUpFragment", "showBackThirdParty return false app name empty");
            return false;
        }
        if (TextUtils.isEmpty(thirdPartyParam.getScheme())) {
            BLog.e("SucessUpFragment", "showBackThirdParty return false scheme empty");
            return false;
        }
        BLog.e("SucessUpFragment", "showBackThirdParty return true");
        return true;
    }

    private String getBackThirdPartyText() {
        String prefix = StringUtils3.getStringById(getContext(), R.string.upper_back_third_party_prefix);
        // The localized prefix is followed directly by the app name, with no separator added here.
        return prefix + thirdPartyParam.getAppName();
    }

    private void bindRecommendBanner() {
        if (null != banner) {
            // The hot-action tip shows only when both its text and its URL are present; otherwise
            // its layout keeps its default visibility.
            if (!TextUtils.isEmpty(banner.hotActionTip) && !TextUtils.isEmpty(banner.hotActionUrl)) {
                recommendTipLayout.setVisibility(View.VISIBLE);
                recommendTipView.setText(banner.hotActionTip);
            }
        }
        // Only the first list entry is used. The card is hidden when there is no banner, the list
        // is empty, or that entry has no picture.
        if (null == banner || EditUtils.isListEmpty(banner.list) || TextUtils.isEmpty(banner.list.get(0).pic)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);
            ContriSucBanner.RecommendActionBean actionBean = banner.list.get(0);
            if (!TextUtils.isEmpty(actionBean.title)) {
                recommendTitleView.setVisibility(View.VISIBLE);
                recommendTitleView.setText(actionBean.title);
            }
            // Dates are shown only when both times are positive; a zero in either one leaves the
            // date line hidden.
            if (actionBean.sTime > 0 && actionBean.eTime > 0) {
                BLog.e("SucessUpFragment", "start time = " + actionBean.sTime + ", end time = " + actionBean.eTime);
                String dateText = getContext().getResources().getString(R.string.upper_contribute_recommend_banner_date,
                        TimeUtils3.formatDate(actionBean.sTime), TimeUtils3.formatDate(actionBean.eTime));
                recommendDateView.setVisibility(View.VISIBLE);
                recommendDateView.setText(dateText);
            }
            recommendImage.setImageURI(actionBean.pic);
            // A show is reported with the activity id each time the banner is bound, so a
            // re-created view reports it again.
            UploadReporter.reportSuccessBannerShow(actionBean.actId);
        }
    }

    private void goToArchiveManager() {
        // Does nothing when the fragment is no longer attached to a context.
        if (getContext() != null) {
            Intent intent = ArchiveManagerActivity.createIntent(getContext());
            intent.putExtra("SELECT_TAB", 0);
            // The flags clear any activities above an existing archive manager and reuse it when
            // it is on top; the host activity is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private void goToVideoPicker() {
        int source;
        // Entry sources 2 and 4 map to one picker source value, and every other value, including
        // the default 0, maps to the other.
        if (bizFrom == 2 || bizFrom == 4) {
            source = 0x5014;
        } else {
            source = 0x5013;
        }
        Router.getGlobal().withContext(getContext()).withExtra("video_picker_from", source).getInstance("activity://uper/video-picker/");
        // The host is finished, so the success screen does not stay under the picker.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The manage and finish buttons take the same path, with the same report.
        if (vid == manageButton.getId() || vid == finishButton.getId()) {
            UploadReporter.reportSuccessManageClick();
            goToArchiveManager();
        } else if (vid == contributeAgainButton.getId()) {
            UploadReporter.reportSuccessAnotherClick();
            goToVideoPicker();
        } else if (vid == recommendLayout.getId()) {
            // Opens the first banner entry's link through the browser route; the click is reported
            // even when the link is empty.
            if (getContext() != null && !TextUtils.isEmpty(banner.list.get(0).link)) {
                Router.getGlobal().withContext(getContext()).canOpen(Uri.parse(banner.list.get(0).link)).getInstance("bilibili://browser");
            }
            UploadReporter.reportSuccessBannerClick(banner.list.get(0).actId);
        } else if (vid == recommendTipView.getId()) {
            if (getContext() != null && !TextUtils.isEmpty(banner.hotActionUrl)) {
                Router.getGlobal().withContext(getContext()).canOpen(Uri.parse(banner.hotActionUrl)).getInstance("bilibili://browser");
            }
        }
    }
}
