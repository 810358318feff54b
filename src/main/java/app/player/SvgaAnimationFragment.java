/*
 * Plays a remote SVGA animation once and then removes itself. onActivityCreated reads the URL from
 * the KEY_SVGA_ANIMATION_URL argument and passes it to playAnimation. SVGAParser loads the
 * animation, which is set on the SVGAImageView root and started from frame 0. On finish, or when
 * the URL is empty, malformed or fails to parse, the optional listener is notified and
 * dismissFragment removes the fragment 100 ms later.
 */
package app.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.lib.ui.BaseFragment;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class SvgaAnimationFragment extends BaseFragment {
    /**
     * Created in the constructor on the constructing thread's Looper; it posts the delayed
     * removal.
     */
    private Handler handler;
    private SVGAImageView svgaView;
    private String animationUrl;
    private SvgaAnimationListener listener;

    public void setListener(SvgaAnimationListener listener) {
        this.listener = listener;
    }

    public SvgaAnimationFragment() {
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 直接创建 SVGAImageView 作为根视图
        svgaView = new SVGAImageView(getContext());
        // FIT_START scales the animation to fit the view and aligns it to the top-left.
        svgaView.setScaleType(ImageView.ScaleType.FIT_START);
        return svgaView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key yields an empty string, which is handled the same way as a missing
            // argument bundle.
            animationUrl = arguments.getString("KEY_SVGA_ANIMATION_URL", "");
        }
        if (TextUtils.isEmpty(animationUrl)) {
            dismissWithFallback();
            return;
        }
        // A URL that java.net.URL rejects is treated as a load failure, the same as an empty one.
        try {
            playAnimation(new URL(animationUrl));
        } catch (MalformedURLException e) {
            dismissWithFallback();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void playAnimation(URL url) {
        if (url == null) {
            dismissWithFallback();
            return;
        }

        // When the fragment is not attached, returns without notifying the listener or removing
        // the fragment.
        if (getContext() == null || !isAdded()) {
            return;
        }

        SVGAParser parser = new SVGAParser(getContext());
        parser.parse(url, new SVGAParser.ParseCompletion() {
            @Override
            public void onCacheExist() {
                // 暂不处理
            }

            @Override
            public void onError() {
                // 解析失败
                dismissWithFallback();
            }

            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                // setLoops(1) plays the animation a single time, so onFinished marks the end of
                // that one pass.
                svgaView.setLoops(1);
                svgaView.setVideoItem(videoItem);
                svgaView.setCallback(new SVGACallback() {
                    @Override
                    public void onPause() {
                        // 暂不处理
                    }

                    @Override
                    public void onFinished() {
                        // The listener hears onPlayFinished before the removal is scheduled.
                        if (listener != null) {
                            listener.onPlayFinished();
                        }
                        dismissFragment();
                    }

                    @Override
                    public void onRepeat() {

                    }

                    @Override
                    public void onStep(int i, double v) {
                        // 暂不处理
                    }

                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onPlayCancelled();
                        }
                    }
                });
                // stepToFrame(0, true) moves to the first frame and starts playing.
                svgaView.stepToFrame(0, true);
            }
        });
    }

    /**
     * Shared failure path: reports onLoadFailed, then schedules the removal.
     */
    private void dismissWithFallback() {
        if (listener != null) {
            listener.onLoadFailed();
        }
        dismissFragment();
    }

    private void dismissFragment() {
        // The removal waits 100 ms and uses commitNowAllowingStateLoss, so it runs synchronously
        // and does not throw if the state is already saved. It is skipped when there is no
        // fragment manager.
        handler.postDelayed(() -> {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(SvgaAnimationFragment.this).commitNowAllowingStateLoss();
            }
        }, 100);

    }

    /**
     * Callbacks for the three outcomes; each one is optional because the listener may be unset.
     */
    public interface SvgaAnimationListener {
        void onPlayFinished();

        void onLoadFailed();

        void onPlayCancelled();
    }
}
