/*
 * Shows the free-data entry screen. onCreate reads the caller's source code from the arguments.
 * onCreateView inflates the layout, and bindViews caches the views and wires the four image taps
 * to click handlers. onViewCreated then reports a status, styles the two section titles and loads
 * remote images. Each click handler reports an analytics event, opens FreeDataEntranceActivity on
 * a fixed page address with fromSource attached, and reports a status code. fromSource is shared
 * by onCreate and the handlers, so the arguments must be set before the fragment is created for
 * the source to reach the opened pages.
 */
package tv.danmaku.bili.ui.freedata;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FreeDataStats;
import app.player.ThemeUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.R;

/**
 * 免流量面板的入口fragment.
 */
public class FreeDataEntranceFragment extends BaseFragment {

    /**
     * View references filled by bindViews. They stay null until onCreateView runs, so loadBanners
     * and setTitleSpans work only after the view exists.
     */
    ScalableImageView bannerImage;
    ImageView unicomPkgImage;
    ImageView telecomCardImage;
    ImageView telecomPkgImage;
    ScalableImageView unicomCardImage;
    TintTextView pkgTitleText;
    TintTextView cardTitleText;

    /**
     * Source code read from the arguments under freedata.bundle.key.from. It stays -1 when there
     * are no arguments or no such key, and it is forwarded unchanged with every page opened from
     * here.
     */
    private int fromSource = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the host activity title as soon as the fragment is created, so an attached activity
        // is needed at this point.
        getActivity().setTitle(R.string.unicom_service_data_free);

        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getInt("freedata.bundle.key.from", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned root
        // to the container itself.
        View root = inflater.inflate(
                R.layout.bili_app_fragment_freedata_entrance,
                container,
                false);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        bannerImage = (ScalableImageView) root.findViewById(R.id.banner);
        unicomPkgImage = (ImageView) root.findViewById(R.id.image1);
        telecomCardImage = (ImageView) root.findViewById(R.id.image2);
        telecomPkgImage = (ImageView) root.findViewById(R.id.image3);
        unicomCardImage = (ScalableImageView) root.findViewById(R.id.image4);
        pkgTitleText = (TintTextView) root.findViewById(R.id.text1);
        cardTitleText = (TintTextView) root.findViewById(R.id.text2);
        // Each listener calls back into this fragment, so the handler reads fromSource as it is at
        // tap time.
        unicomPkgImage.setOnClickListener((v) -> onUnicomPkgClick());
        telecomCardImage.setOnClickListener((v) -> onTelecomCardClick());
        telecomPkgImage.setOnClickListener((v) -> onTelecomPkgClick());
        unicomCardImage.setOnClickListener((v) -> onUnicomCardClick());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports status 4 with empty target fields each time a view is created for this fragment.
        FreeDataStats.reportStatusWithTarget(4, "", "", "");
        setTitleSpans(pkgTitleText, R.string.free_data_entrance_title_pkg);
        setTitleSpans(cardTitleText, R.string.free_data_entrance_title_card);
        loadBanners();
    }

    /**
     * Styles the first three characters at 16 scaled units in the theme's primary text color, and
     * index 6 to the end at 13 units, leaving indices 3 to 5 at the default size. A title shorter
     * than 6 characters makes setSpan throw IndexOutOfBoundsException.
     */
    private void setTitleSpans(TextView titleTextView, @StringRes int titleResId) {
        Context context = getContext();
        final int smallSizePx = dpToPx(context, 16);
        final int bigSizePx = dpToPx(context, 13);
        SpannableString spannableString = new SpannableString(getString(titleResId));
        spannableString.setSpan(new AbsoluteSizeSpan(smallSizePx), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(
                        ThemeUtils.getThemeColor(getContext(),
                                R.color.theme_color_text_primary)),
                0, 3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        // INCLUSIVE_INCLUSIVE lets text inserted at either end of the tail take the 13-unit size
        // as well.
        spannableString.setSpan(new AbsoluteSizeSpan(bigSizePx), 6, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        titleTextView.setText(spannableString);
    }

    /**
     * Reads the banner config from app settings and loads its card address into unicomCardImage
     * and its banner address into bannerImage. With no config, both views keep whatever the layout
     * gives them.
     */
    public void loadBanners() {
        JSONObject jsonObject = AppSettings.getFreeDataBannerConfig();
        if (jsonObject != null) {
            ImageLoader.getInstance().loadImage(jsonObject.getString("card"), unicomCardImage);
            ImageLoader.getInstance().loadImage(jsonObject.getString("banner"), bannerImage);
        }
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, and rounds to nearest. At 3.0, 16
     * becomes (int)48.5 = 48; at 2.75, 16 becomes (int)44.5 = 44.
     */
    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void onUnicomPkgClick() {
        UmengEventReporter.reportEvent(getApplicationContext(), "myth_freeflow_unicom_package_click");
        // Opens the entrance activity on the package page address, passing fromSource along with
        // it.
        startActivity(FreeDataEntranceActivity.createIntent(getActivity(), fromSource, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-pkg")));
        if (fromSource == 273) {
        }
        // Status code 5 is reported after the start request, whatever fromSource is.
        FreeDataStats.reportStatusCode(5);
    }

    void onTelecomCardClick() {

    }

    void onTelecomPkgClick() {
        // Same sequence as onUnicomPkgClick, with its own event name, page address and status code
        // 6.
        UmengEventReporter.reportEvent(getApplicationContext(), "myth_freeflow_telecom_package_click");
        startActivity(FreeDataEntranceActivity.createIntent(getActivity(), fromSource, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/telecom-card")));
        FreeDataStats.reportStatusCode(6);
    }

    void onUnicomCardClick() {
        UmengEventReporter.reportEvent(getApplicationContext(), "myth_freeflow_unicom_card_click");
        startActivity(FreeDataEntranceActivity.createIntent(getActivity(), fromSource, Uri.parse("https://www.video-portal.example/blackboard/activity-new-freedata.html#/unicom-card")));
        if (fromSource == 273) {
        }
        FreeDataStats.reportStatusCode(4);
    }
}
