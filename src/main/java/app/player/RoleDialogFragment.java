/*
 * Shows a full-screen dialog that pages through game roles, each with a cover, name, voice-actor
 * line, a collapsible introduction and an optional voice clip. The pager adapter rebuilds each
 * page from its GameRole and keeps per-role UI state (expanded, position, duration) on the
 * GameRole objects themselves, so a rebuilt page reappears as it was left. One MediaPlayer, its
 * button and progress bar, and one height animator are held in fields and shared by all pages.
 * releasePlayer tears them all down and is called on page change, pause, completion, error and
 * before a new clip starts. A Handler loop polls playback every 200 ms to move the progress bar,
 * and a row of dots marks the selected page.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.biligame.api.bean.gamedetail.GameRole;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 角色介绍弹窗
 */
public class RoleDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Filled from the argument bundle in onCreate; roles stays null if no arguments were set,
     * which the adapter and indicator code treat as zero pages.
     */
    private List<GameRole> roles;
    private int position;
    private String title; //上报用

    /**
     * Button and bar of the page whose clip is loaded, plus the player itself; set at the end of
     * playAudio and cleared by releasePlayer, so only one clip is held at a time.
     */
    private ImageButton audioButton;
    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;

    /**
     * Shared by every page's description toggle; a new toggle or releasePlayer cancels the running
     * one.
     */
    private ValueAnimator heightAnimator;

    /**
     * Row of dots, and the one dot view that is moved between positions to mark the current page.
     */
    private LinearLayout indicatorContainer;
    private View selectedIndicator;

    /**
     * Each message carries the playing GameRole. While the player is playing, it copies the
     * current position into the role and the bar, then reposts itself 200 ms later, so the loop
     * ends by itself once playback stops or the player is released. Every message uses what 0,
     * which is what removeMessages(0) clears.
     */
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mediaPlayer != null && progressBar != null && mediaPlayer.isPlaying()) {
                GameRole role = (GameRole) msg.obj;
                role.position = mediaPlayer.getCurrentPosition();
                progressBar.setProgress(role.position);
                BLog.e("RoleDialogFragment", "handleMessage position = " + role.position);
                this.sendMessageDelayed(Message.obtain(this, 0, role), 200);
            }
        }
    };

    /**
     * Packs the arguments into a bundle so they survive fragment recreation; the list must be an
     * ArrayList for putParcelableArrayList.
     */
    public static RoleDialogFragment newInstance(String title, @NonNull ArrayList<GameRole> list, int position) {
        RoleDialogFragment fragment = new RoleDialogFragment();
        Bundle bundle = new Bundle(3);
        bundle.putString("key_title", title);
        bundle.putParcelableArrayList("key_list", list);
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
            title = bundle.getString("key_title");
            roles = bundle.getParcelableArrayList("key_list");
            // A missing position falls back to the first role.
            position = bundle.getInt("key_position", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources6.LayoutIds.biligame_dialog_game_detail_page_role, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(AppResources6.IdRes2.pager);
        indicatorContainer = view.findViewById(AppResources6.IdRes2.indicator);

        // Each page view is its own key object, so isViewFromObject compares identity and
        // destroyItem simply detaches the view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return roles == null ? 0 : roles.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are rebuilt from the GameRole each time, which is why expand and playback
                // state live on the role.
                View view = createRoleView(container, roles.get(position));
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
        // Jumps without animation to the requested role before the page-change listener is
        // attached, so this first selection does not reach onPageSelected.
        viewPager.setCurrentItem(position, false);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        // A negative margin of 20dp pulls neighbouring pages inward so their scaled-down edges sit
        // beside the current page.
        viewPager.setPageMargin(-getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_20));
        // Keeps up to three pages on each side alive, so nearby role views are not destroyed and
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages stops any clip and height animation left from the previous page
                // before the dot moves.
                releasePlayer();
                moveIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Taps on the root view go to onClick, which dismisses the dialog.
        view.setOnClickListener(this);

        int size = roles == null ? 0 : roles.size();

        // Dots are only drawn for two or more roles. Plain dots come from 2dp (4dp wide, 40%
        // alpha) and the selected one from 2.5dp (5dp wide), each with 2.5dp margins on both
        // sides.
        if (indicatorContainer != null && size > 1) {
            int defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2F, getResources().getDisplayMetrics());
            int selectedSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5F, getResources().getDisplayMetrics());
            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams layoutParams;

                View indicator = new View(getContext());
                if (i == position) {
                    int width = selectedSize * 2;
                    layoutParams = new LinearLayout.LayoutParams(width, width);
                    ViewCompat.setBackground(indicator, createDotDrawable(selectedSize));
                    selectedIndicator = indicator;
                } else {
                    int width = defaultSize * 2;
                    layoutParams = new LinearLayout.LayoutParams(width, width);
                    ViewCompat.setBackground(indicator, createDotDrawable(defaultSize));
                    indicator.setAlpha(0.4F);
                }
                layoutParams.leftMargin = selectedSize;
                layoutParams.rightMargin = selectedSize;
                indicatorContainer.addView(indicator, layoutParams);
            }
        }
    }

    /**
     * Moves the single selected dot to the new index instead of restyling the dots. For example,
     * removing it from index 0 of three and re-adding it at 2 leaves the two plain dots first and
     * the selected one last. Nothing happens when the row is not shown, has fewer than two dots,
     * or the index is out of range.
     */
    private void moveIndicator(int position) {
        if (indicatorContainer != null && indicatorContainer.isShown() && selectedIndicator != null) {
            int count = indicatorContainer.getChildCount();
            if (count > 1) {
                if (position >= 0 && position < count) {
                    ViewParent parent = selectedIndicator.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(selectedIndicator);
                    }
                    indicatorContainer.addView(selectedIndicator, position);
                }
            }
        }
    }

    /**
     * Scales pages by their offset from the centre. At 0 a page is full size, at ±0.5 it is 0.85
     * and at ±1 it is 0.7. Pages further than one page width away are set to 0.5.
     */
    private class ScaleTransformer implements ViewPager.PageTransformer {

        private final float edgeScale = 0.5F;

        @Override
        public void transformPage(@NonNull View view, float position) {
            if (position < -1 || position > 1) {
                view.setScaleX(edgeScale);
                view.setScaleY(edgeScale);
                return;
            }

            if (position <= 1) {
                if (position < 0) {
                    float scaleFactor = 1.0F + position * 0.3F;
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                } else {
                    float scaleFactor = 1 - position * 0.3F;
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);
                }
            }
        }
    }

    /**
     * A white rounded rectangle; its corner radius is size and the views it backs are 2*size wide,
     * so it renders as a circle.
     */
    private Drawable createDotDrawable(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(size);
        drawable.setColor(0xFFFFFFFF);
        return drawable;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground stops the clip and clears the shared playback state.
        releasePlayer();
    }

    private View createRoleView(ViewGroup container, @NonNull GameRole role) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(AppResources6.LayoutIds.biligame_dialog_game_detail_role_item, container, false);
        StaticImageView imageView = view.findViewById(AppResources6.IdRes2.iv_role_cover);
        GameImageLoader.loadImage(role.image, imageView);

        TextView tvName = view.findViewById(AppResources6.IdRes2.tv_role_name);
        tvName.setText(role.name);

        TextView tvCv = view.findViewById(AppResources6.IdRes2.tv_role_cv);
        // A null voice-actor name is shown as an empty string inside the formatted line.
        tvCv.setText(getString(AppResources6.StringIds.biligame_role_cv_format, role.cv == null ? "" : role.cv));

        TextView tvDes = view.findViewById(AppResources6.IdRes2.tv_role_des);
        tvDes.setText(role.introduce);

        View textBackground = view.findViewById(AppResources6.IdRes2.view_background);
        ViewGroup.LayoutParams layoutParams = textBackground.getLayoutParams();
        // Restores the collapsed (0) or expanded (185dp) height from the role, since the view may
        // be rebuilt after the user toggled it.
        layoutParams.height = role.expanded ? container.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_185) : 0;
        textBackground.setLayoutParams(layoutParams);

        NestedScrollView scrollView = view.findViewById(AppResources6.IdRes2.layout_desc);
        // Toggles the introduction. A running animation is cancelled first, and its cancel
        // listener snaps the height to the role's current state. A new animator then runs from
        // that state to the opposite one, and the flag is flipped before the animator starts.
        tvDes.setOnClickListener(new SafeClickListener() {
            @Override
            public void onThrottledClick(View view) {
                super.onThrottledClick(view);
                int maxHeight = view.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_185);

                if (heightAnimator != null && heightAnimator.isRunning()) {
                    heightAnimator.cancel();
                    heightAnimator = null;
                }

                if (!role.expanded) {
                    heightAnimator = ValueAnimator.ofInt(0, maxHeight);
                } else {
                    heightAnimator = ValueAnimator.ofInt(maxHeight, 0);
                }

                role.expanded = !role.expanded;

                // Collapsing scrolls the text back to the top, so it starts at the beginning when
                // opened again.
                if (!role.expanded) {
                    scrollView.scrollTo(0, 0);
                }

                heightAnimator.addUpdateListener(animation -> {
                    int height = (int) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams1 = textBackground.getLayoutParams();
                    layoutParams1.height = height;
                    textBackground.setLayoutParams(layoutParams1);
                });

                heightAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        ViewGroup.LayoutParams layoutParams1 = textBackground.getLayoutParams();
                        layoutParams1.height = role.expanded ? container.getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_dip_185) : 0;
                        textBackground.setLayoutParams(layoutParams1);
                        // Both cancel and end clear the shared field, so later toggles and
                        // releasePlayer see no running animation.
                        heightAnimator = null;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        heightAnimator = null;
                    }
                });

                heightAnimator.start();
            }
        });

        // While collapsed the listener returns true, consuming touches so the description cannot
        // scroll; when expanded it returns false and the scroll view handles them.
        scrollView.setOnTouchListener((View v, MotionEvent event) -> !role.expanded);

        ProgressBar bar = view.findViewById(AppResources6.IdRes2.progress_bar);

        ImageButton button = view.findViewById(AppResources6.IdRes2.btn_audio);

        // Audio controls appear only for roles with a non-empty clip address.
        if (!TextUtils.isEmpty(role.audio)) {
            bar.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);

            button.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    // Reports the click, with the dialog title as the extra, before toggling
                    // playback.
                    ReportHelper.getInstance(view.getContext()).setGaData("1100302")
                            .setModule("track-role-cv")
                            .setExtra(title)
                            .reportClick();

                    playAudio(button, bar, role);
                }
            });

            // A duration above zero means the clip was prepared earlier, so the rebuilt bar shows
            // where it stopped; completion resets both values to 0.
            if (role.duration > 0) {
                bar.setMax(role.duration);
                bar.setProgress(role.position);
            }

        } else {
            bar.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Resets all shared playback state: it restores the play icon and enables the button, drops
     * the page references, stops and frees the player, removes queued progress ticks and cancels
     * any height animation. Any throwable is logged rather than propagated.
     */
    private void releasePlayer() {
        try {
            if (audioButton != null) {
                audioButton.setEnabled(true);
                audioButton.setImageResource(AppResources6.DrawableRes2.biligame_audio_wave);
                audioButton = null;
            }

            if (progressBar != null) {
                progressBar = null;
            }

            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Removes queued ticks so a later player does not receive progress updates carrying
            // the old role.
            progressHandler.removeMessages(0);

            // Cancelling fires the animator's cancel listener, which snaps that page's text
            // background to its final height.
            if (heightAnimator != null) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
        } catch (Throwable t) {
            ExceptionLogger.logError("MediaPlayer release error", t);
        }
    }

    /**
     * If a player exists, this toggles pause and resume, saving the position on pause and
     * restarting the progress ticks on resume. Otherwise it builds a new player for this role and
     * starts it once prepared. The button and bar passed in are recorded at the end so
     * releasePlayer can reset them.
     */
    private void playAudio(ImageButton button, ProgressBar bar, GameRole role) {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    button.setImageResource(AppResources6.DrawableRes2.biligame_audio_wave);
                    role.position = mediaPlayer.getCurrentPosition();
                    mediaPlayer.pause();
                    progressHandler.removeMessages(0);
                } else {
                    mediaPlayer.start();
                    button.setImageResource(AppResources6.DrawableRes2.biligame_audio_paused);
                    progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, role), 200);
                }
            } else {
                // The button stays disabled until onPrepared re-enables it, so taps during loading
                // are ignored.
                button.setEnabled(false);
                releasePlayer();
                mediaPlayer = new MediaPlayer();
                // AudioAttributes exist from Lollipop on; older versions set the music stream type
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
                } else {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }

                try {
                    // role.audio is used as an address without a scheme, and https: is prepended
                    // to it.
                    mediaPlayer.setDataSource(button.getContext(), Uri.parse("https:" + role.audio));

                    // Prepares asynchronously; the listeners below run when preparation finishes
                    // or fails.
                    mediaPlayer.prepareAsync();

                    mediaPlayer.setOnPreparedListener(mp -> {

                        BLog.e("RoleDialogFragment", "onPrepared ");

                        mp.start();

                        role.duration = mp.getDuration();
                        bar.setMax(role.duration);
                        // Resumes from the saved position, which is 0 for a first play and the
                        // last ticked position if the player was released mid-clip.
                        mp.seekTo(role.position);

                        button.setEnabled(true);
                        button.setImageResource(AppResources6.DrawableRes2.biligame_audio_paused);
                        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0, role), 200);

                        BLog.e("RoleDialogFragment", "onPrepared position = " + role.position);
                    });

                    // On completion the role's saved position and duration are reset so the next
                    // play starts from the beginning, then all playback state is released.
                    mediaPlayer.setOnCompletionListener(mp -> {
                        BLog.e("RoleDialogFragment", "onCompletion ");
                        role.position = 0;
                        role.duration = 0;
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        releasePlayer();
                    });

                    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                        BLog.e("RoleDialogFragment", "onError what = " + what + " extra = " + extra);
                        releasePlayer();
                        // Returning false tells MediaPlayer the error was not handled, so it also
                        // calls the completion listener.
                        return false;
                    });

                } catch (IOException e) {
                    // A data source that cannot be set is reported, the button is re-enabled and
                    // the player is released.
                    ErrorReporter2.report(e);
                    button.setEnabled(true);
                    releasePlayer();
                }

            }

            audioButton = button;
            progressBar = bar;
        } catch (Throwable t) {
            ExceptionLogger.logError("MediaPlayer release error", t);
            releasePlayer();
        }
    }

    /**
     * Closes the dialog unless it is detached. Allowing state loss lets it dismiss even after
     * state was saved, and any failure is only logged.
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
