/*
 * Plays a one-shot SVGA "like" animation in a small transparent popup placed over an anchor view.
 * getLikeAnimationFile chooses an animation file from a downloaded resource bundle based on the
 * video's like count, and returns null when none applies. showAnimation opens that file and starts
 * parsing it. The popup is positioned and shown in the same call. Once parsing completes, the
 * animation plays once and the popup dismisses itself when playback finishes.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bilibili.commons.io.IOUtils;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.ui.video.api.BiliVideoDetail;
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils;
import tv.danmaku.bili.utils.AccountUtils;

public class LikeAnimationPopup extends PopupWindow{

    private Context context;

    private SVGAImageView animView;

    public LikeAnimationPopup(Context context) {
        super(context);
        this.context=context;

        // The animation view is the popup's whole content, so the popup's 120x180 dp size is the
        // animation's drawing area.
        animView = new SVGAImageView(context);
        setContentView(animView);
        setWidth(AccountUtils.dipToPx(context, 120));
        setHeight(AccountUtils.dipToPx(context, 180));
        setOutsideTouchable(true);
        // A fully transparent background leaves only the animation frames visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Clipping is off so the popup can extend past screen edges. Being non-focusable keeps key
        // input with the window underneath.
        setClippingEnabled(false);
        setFocusable(false);
    }

    /**
     * A null file does nothing. A missing file throws FileNotFoundException from the stream
     * constructor, before any parse starts or the popup is shown.
     */
    public void showAnimation(View anchor,File file) throws FileNotFoundException {
        if(file!=null){
            final FileInputStream inputStream=new FileInputStream(file);
            SVGAParser parser=new SVGAParser(context);
            parser.parse(inputStream, file.getName(), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    // The stream is closed on both the error and the success path, since only the
                    // parser holds it after this call returns.
                    IOUtils.closeQuietly(inputStream);
                }

                @Override
                public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                    IOUtils.closeQuietly(inputStream);
                    // Plays a single loop. dismiss() in the callback's onFinished() removes the popup
                    // afterwards.
                    animView.setLoops(1);
                    animView.setVideoItem(videoItem);
                    animView.setCallback(new SVGACallback() {
                        @Override
                        public void onPause() {}
                        @Override
                        public void onRepeat() {}
                        @Override
                        public void onStep(int frame, double percentage) {}
                        @Override
                        public void onStart() {}
                        @Override
                        public void onFinished() {
                            dismiss();
                        }
                    });
                    // Stepping to frame 0 with play set to true starts playback from the
                    // beginning.
                    animView.stepToFrame(0, true);
                }

                @Override
                public void onCacheExist() {}
            });

            // The popup is centred horizontally on the anchor and raised by the 120 dp width, not
            // the 180 dp height. At density 3 the width is 360 px; an anchor at (100, 1000) that
            // is 200 px wide gives x = 100 + (200 - 360) / 2 = 20 and y = 1000 - 360 = 640. The
            // 540 px popup then reaches 180 px below the anchor's top.
            int[] pos = new int[2];
            anchor.getLocationOnScreen(pos);
            int width=AccountUtils.dipToPx(context, 120);

            showAtLocation(anchor,  Gravity.START | Gravity.TOP, pos[0]+(anchor.getWidth()-width)/2, pos[1] - width);
        }

    }

    /**
     * Returns null for 99 likes or fewer. From 100 to 999 likes it uses the "_1" file, and from
     * 1000 up the "_2" file. It also returns null when the resource is unavailable or the named
     * file is missing on disk.
     */
    public static File getLikeAnimationFile(Context context, BiliVideoDetail videoDetail){
        File file=null;
        int likes= VideoDetailUtils.getLikes(videoDetail);
        if( likes> 99){
            String name="video_detail_like_animation_call_"+(likes<=999?"1":"2")+".svga";
            ModResource resource= ModResourceClient.getInstance().getResource(context,"pink","video_detail_like_animation");
            if (resource.isAvailable()) {
                file=resource.findFile(name);
                if(file!=null&&!file.exists()){
                    file=null;
                }
            }
        }
        return  file;
    }
}
