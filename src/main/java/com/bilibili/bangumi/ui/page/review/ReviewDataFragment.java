/*
 * Shows the detail page for one review media item. newIntent builds an Intent that hosts this
 * fragment in BangumiSingleFragmentActivity and passes it the media id and a FROM value. When the
 * view is created, the fragment restores a saved ReviewMediaBase or fetches one by id through
 * ReviewApi while a spinner dialog is shown. bindData then fills the title, origin, a multi-line
 * info block, the evaluation, cast, staff and style tags, and hides any section that has no data.
 * The root view stays GONE until bindData runs, and onSaveInstanceState keeps the loaded media so
 * a recreated fragment skips the request.
 */
package com.bilibili.bangumi.ui.page.review;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.ReviewTracker;
import app.player.ResourceIds2.Id;
import app.player.ResourceIds2.LayoutIds;
import app.player.ResourceIds2.Strings;
import app.player.TimeFormatter2;
import app.player.ToastHelper;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.page.review.ReviewApi;
import com.bilibili.bangumi.data.page.review.ReviewMediaBase;
import com.bilibili.bangumi.ui.common.monitor.page.BaseMonitorFragment;
import com.bilibili.bangumi.ui.widget.BangumiSingleFragmentActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

public class ReviewDataFragment extends BaseMonitorFragment {

    /**
     * REVIEW_MEDIA_ID and FROM are argument keys written by newIntent; REVIEW_MEDIA_DETAIL is used
     * only in the saved instance state Bundle.
     */
    private static final String REVIEW_MEDIA_ID = "REVIEW_MEDIA_ID";
    private static final String REVIEW_MEDIA_DETAIL = "REVIEW_MEDIA_DETAIL";
    private static final String FROM = "FROM";

    View rootView;

    TextView titleView;

    View originView;
    TextView originNameView;


    View infoView;
    TextView infoTextView;

    TextView evaluateView;

    View charaView;
    TextView charaInfoView;


    View staffView;
    TextView staffInfoView;


    View styleView;
    TagsView styleTagsView;

    /**
     * media stays null until it is restored or loaded, and every bind step reads it; mediaId stays
     * -1 unless it is read from the arguments.
     */
    private ReviewMediaBase media;
    private TintProgressDialog loadingDialog;
    private int mediaId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(LayoutIds.bangumi_fragment_review_data, container, false);

        titleView = BangumiHelper.findView(rootView, Id.title);
        originView = BangumiHelper.findView(rootView, Id.origin);
        originNameView = BangumiHelper.findView(rootView, Id.origin_name);

        infoView = BangumiHelper.findView(rootView, Id.info);
        infoTextView = BangumiHelper.findView(rootView, Id.info_view);

        evaluateView = BangumiHelper.findView(rootView, Id.data_evaluate);

        charaView = BangumiHelper.findView(rootView, Id.chara);
        charaInfoView = BangumiHelper.findView(rootView, Id.chara_info);

        staffView = BangumiHelper.findView(rootView, Id.staff);
        staffInfoView = BangumiHelper.findView(rootView, Id.staff_info);

        styleView = BangumiHelper.findView(rootView, Id.style);
        styleTagsView = BangumiHelper.findView(rootView, Id.style_content);

        // The root view stays hidden until bindData makes it VISIBLE, so the empty layout is never
        // shown while the request runs.
        rootView.setVisibility(View.GONE);
        // The dialog is only configured here; loadData shows it, and the request callbacks and
        // onDestroyView dismiss it.
        loadingDialog = new TintProgressDialog(rootView.getContext());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setMessage(rootView.getResources().getString(Strings.bangumi_review_hint_loading));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(Strings.bangumi_review_data_title);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment takes the media saved by onSaveInstanceState, so the branch below
        // binds it directly with no request.
        if (savedInstanceState != null) {
            media = savedInstanceState.getParcelable(REVIEW_MEDIA_DETAIL);
        }

        if (media != null) {
            bindData();
        } else {
            // getInt returns 0 when the key is missing, so absent arguments fail the check below
            // in the same way as a non-positive id: a toast is shown and the activity finishes.
            mediaId = getArguments().getInt(REVIEW_MEDIA_ID);
            if (media == null && mediaId <= 0) {
                ToastHelper.showShort(getContext(), "Invalid data");
                getActivity().finish();
                return;
            }
            loadData();
        }
    }

    /**
     * Shows the spinner and fetches the media by mediaId; the callbacks either bind the result or
     * close the page.
     */
    private void loadData() {
        loadingDialog.show();
        ReviewApi.getReviewMediaDetail(mediaId, new ApiCallback<ReviewMediaBase>() {
            @Override
            public void onSuccess(ReviewMediaBase data) {
                onDataSuccess(data);
            }

            @Override
            public boolean isCancel() {
                // The response is dropped while activityDie() returns true, so neither callback
                // touches a view that is going away.
                return activityDie();
            }

            // media must be stored before bindData runs, because bindData reads only the field.
            public void onDataSuccess(ReviewMediaBase data) {
                reportLoadSuccess(getView());
                media = data;
                loadingDialog.dismiss();
                bindData();
            }

            @Override
            public void onError(Throwable t) {
                // On failure the page closes rather than staying blank, because the root view is
                // still GONE; the toast appears only when the error carries a message.
                reportLoadFailure(getView());
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(t.getMessage())) {
                    ToastHelper.showShort(getContext(), t.getMessage());
                }
                getActivity().finish();
            }
        });
    }

    /**
     * Does nothing while media is null. Otherwise it shows the root view and fills every section
     * from the current media, hiding sections that have no data.
     */
    private void bindData() {
        if (media != null) {
            rootView.setVisibility(View.VISIBLE);

            titleView.setText(media.title);

            // The origin row is hidden when originName is empty, and its text is set either way.
            originView.setVisibility(TextUtils.isEmpty(media.originName) ? View.GONE : View.VISIBLE);
            originNameView.setText(media.originName);

            //info
            StringBuilder infoBuilder = new StringBuilder();

            // Each info line is a localized label, then a value, then a newline; a check that
            // fails adds nothing. Example: only typeName and aliasName set gives two lines.
            if (hasText(media.typeName)) {
                infoBuilder.append(getString(Strings.bangumi_review_data_category))
                        .append(media.typeName).append('\n');
            }

            if (media.area != null && media.area.size() > 0) {
                infoBuilder.append(getString(Strings.bangumi_review_data_area))
                        .append(media.getConcatArea()).append('\n');
            }
            if (media.publish != null) {
                if (hasText(media.publish.pubDateShow)) {
                    // typeId 2 selects the _movie variant of the air-time label; the same switch
                    // picks the episode-length label further down.
                    if (media.typeId == 2) {
                        infoBuilder.append(getString(Strings.bangumi_review_data_air_time_movie));
                    } else {
                        infoBuilder.append(getString(Strings.bangumi_review_data_air_time));
                    }
                    infoBuilder.append(media.publish.pubDateShow).append('\n');
                }

                // The episode count appears only for typeId 1, 4 or 5 with totalEps > 0. Example:
                // totalEps 12, isFinish false, isStart true appends the count and the updating
                // suffix. totalEps 1 with the same flags appends the count alone, because the
                // updating suffix needs more than one episode.
                if (media.typeId == 1 || media.typeId == 4 || media.typeId == 5) {
                    if (media.publish.totalEps > 0) {
                        infoBuilder.append(getString(Strings.bangumi_review_data_total_eps))
                                .append(media.publish.totalEps);
                        if (media.publish.isFinish) {
                            infoBuilder.append(getString(Strings.bangumi_review_data_finished));
                        } else if (media.publish.isStart && media.publish.totalEps > 1) {
                            infoBuilder.append(getString(Strings.bangumi_review_data_updating));
                        }
                        infoBuilder.append('\n');
                    }
                }

                // weekday 0 or below adds no line. The % 7 maps 7 to index 0 and keeps 1 to 6 as
                // they are.
                if (media.publish.weekday > 0) {
                    infoBuilder.append(getString(Strings.bangumi_review_data_bangumi_update_time))
                            .append(getString(Strings.bangumi_review_data_update_each))
                            .append(TimeFormatter2.WEEKDAY_NAMES[media.publish.weekday % 7]).append('\n');
                }

                if (media.publish.timeLength > 0) {
                    if (media.typeId == 2) {
                        infoBuilder.append(getString(Strings.bangumi_review_data_ep_time_movie));
                    } else {
                        infoBuilder.append(getString(Strings.bangumi_review_data_ep_time));
                    }
                    // The ep_time_text format resource takes timeLength as its argument.
                    infoBuilder.append(getString(Strings.bangumi_review_data_ep_time_text, media.publish.timeLength)).append('\n');
                }
            }
            if (hasText(media.aliasName)) {
                infoBuilder.append(getString(Strings.bangumi_review_data_alias)).append(media.aliasName).append('\n');
            }
            // An empty builder means no info check matched, so the whole info section is hidden.
            // Otherwise the text keeps its trailing newline.
            if (infoBuilder.length() == 0) {
                infoView.setVisibility(View.GONE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                infoTextView.setText(infoBuilder.toString());
            }

            //evaluate
            evaluateView.setText(TextUtils.isEmpty(media.evaluate) ? getResources().getString(Strings.bangumi_review_data_evaluate_empty) : media.evaluate);

            //chara
            charaView.setVisibility(TextUtils.isEmpty(media.actors) ? View.GONE : View.VISIBLE);
            // The chara section was already hidden above when actors is empty; its text is still
            // set, and the staff pair below follows the same pattern.
            charaInfoView.setText(media.actors);

            //staff
            staffView.setVisibility(TextUtils.isEmpty(media.staff) ? View.GONE : View.VISIBLE);
            staffInfoView.setText(media.staff);

            // Only the name of each style tag reaches the TagsView; a null or empty styles list
            // hides the section.
            if (media.styles != null && !media.styles.isEmpty()) {
                styleView.setVisibility(View.VISIBLE);

                List<String> tags = new ArrayList<>();
                for (ReviewMediaBase.ReviewTag tag : media.styles) {
                    tags.add(tag.name);
                }

                TagsView.ObjectTagsAdapter tagsAdapter = new TagsView.ObjectTagsAdapter(tags);
                styleTagsView.setTagsAdapter(tagsAdapter);

            } else {
                styleView.setVisibility(View.GONE);
            }

            // from falls back to 0 without arguments; the display report is sent on every bindData
            // call, including after a restore.
            int from = getArguments() != null ? getArguments().getInt(FROM) : 0;
            ReviewTracker.reportReviewDisplay(media, from);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // media is still null here if the request has not finished, so a restore reads null and
        // loads by id again.
        outState.putParcelable(REVIEW_MEDIA_DETAIL, media);
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not stay on screen after the view is torn down while a
        // request is running.
        loadingDialog.dismiss();
        super.onDestroyView();
    }

    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }


    /**
     * The host activity reads the fragment class name and the argument Bundle from these two
     * extras; onViewCreated later reads REVIEW_MEDIA_ID from that Bundle.
     */
    public static Intent newIntent(Context context, int mediaId, int from) {
        Intent intent = new Intent(context, BangumiSingleFragmentActivity.class);
        intent.putExtra("fragment_class_name", ReviewDataFragment.class.getName());
        Bundle args = new Bundle();
        args.putInt(REVIEW_MEDIA_ID, mediaId);
        args.putInt(FROM, from);
        intent.putExtra("fragment_args", args);
        return intent;
    }
}
