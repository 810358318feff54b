/*
 * Shows a full-screen dialog that pages horizontally through game screenshots, opening at a given
 * index. The list and index travel through the fragment arguments, and the adapter builds one
 * image page per screenshot. Tapping a page dismisses the dialog.
 */
package app.player;

import tv.danmaku.android.util.StringParseUtils;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.biligame.api.bean.gamedetail.GameDetailContent;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页面的图片弹窗 - 横向排列
 */
public class ScreenShotDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; a null list gives an empty pager.
     */
    private List<GameDetailContent.ScreenShot> screenShots;
    private int position;

    public static ScreenShotDialogFragment newInstance(@NonNull List<GameDetailContent.ScreenShot> screenShotList, int position) {
        ScreenShotDialogFragment fragment = new ScreenShotDialogFragment();
        Bundle bundle = new Bundle(2);
        // The list is copied into an ArrayList because the bundle only stores parcelable lists as
        // ArrayLists.
        bundle.putParcelableArrayList("key_list", new ArrayList<>(screenShotList));
        bundle.putInt("key_position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, AppResources6.StyleRes2.BiligameFullscreenDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            screenShots = bundle.getParcelableArrayList("key_list");
            position = bundle.getInt("key_position", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources6.LayoutIds.biligame_dialog_game_detail_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(AppResources6.IdRes2.pager);

        // Each page view is its own key, so an identity comparison and a plain removal are enough.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return screenShots == null ? 0 : screenShots.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = createScreenShotView(container, screenShots.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            }
        });
        // Opens on the chosen screenshot without a scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    private View createScreenShotView(ViewGroup container, @NonNull GameDetailContent.ScreenShot screenShot) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(AppResources6.LayoutIds.biligame_dialog_game_detail_screenshot_item, container, false);
        // Tapping any page dismisses the dialog through onClick.
        view.setOnClickListener(this);

        StaticImageView imageView = view.findViewById(AppResources6.IdRes2.iv_image);
        // The image is marked not clickable, leaving taps to the page view's listener.
        imageView.setClickable(false);
        int imageWidth = StringParseUtils.parseInt(screenShot.width);
        int imageHeight = StringParseUtils.parseInt(screenShot.height);
        imageView.setThumbWidth(imageWidth);
        imageView.setThumbHeight(imageHeight);
        // The aspect ratio is width over height, so 1920 by 1080 gives about 1.78; if either
        // parsed size is not positive, the ratio is 0.
        float ratio = imageWidth > 0 && imageHeight > 0 ? imageWidth * 1.0F / imageHeight : 0.0F;
        imageView.setAspectRatio(ratio);
        GameImageLoader.loadImage(screenShot.url, imageView);
        return view;
    }

    /**
     * Closes the dialog unless it is detached, allowing state loss; any failure is only logged.
     */
    @Override
    public void onClick(View v) {
        try {
            if (!isDetached()) {
                dismissAllowingStateLoss();
            }
        } catch (Throwable e) {
            ExceptionLogger.logError("", "", e);
        }
    }
}
