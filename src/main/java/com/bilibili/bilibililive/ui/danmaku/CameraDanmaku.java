/*
 * Plays scrolling danmaku over the camera preview. attach() adds a danmaku view filling the parent
 * (a DanmakuView when isLand is true, a DanmakuTextureView otherwise), initialises the shared
 * DanmakuConfig and loads the account's camera settings. start() then configures the
 * DanmakuContext from those settings and prepares the view with a GiftMessageParser, so attach()
 * must come first. pause() records the playback position, and resume() seeks back to it, reapplies
 * the show/hide state and either restarts the view after release() or plays it once prepared.
 */
package com.bilibili.bilibililive.ui.danmaku;

import android.graphics.Canvas;
import android.view.ViewGroup;

import app.player.DanmakuCallbackDefaults;
import app.player.DanmakuHandler;
import app.player.DanmakuItem;
import app.player.DanmakuLine;
import app.player.DanmakuTextureView;
import app.player.DanmakuView;
import app.player.DanmakuViewBase;

import com.bilibili.bilibililive.ui.livestreaming.camera.CameraConfigStore;
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraConfigurationModel;
import com.bilibili.lib.account.BiliAccount;

import java.util.HashMap;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class CameraDanmaku implements DanmakuPlayer {
    private DanmakuViewBase danmakuView;
    private boolean released;
    private boolean started;
    /**
     * Position saved by pause() and sought to in resume(); release() resets it to 0.
     */
    private long lastPosition = 0;
    /**
     * Show/hide state remembered so resume() can reapply it to the view.
     */
    private boolean shown = true;
    private GiftMessageParser parser;
    private DanmakuContext danmakuContext = new DanmakuContext();
    private ViewGroup container;
    CameraConfigurationModel cameraConfig;


    @Override
    public void attach(ViewGroup parent, boolean isLand, ViewGroup giftContainer, boolean landscape) {
        container = parent;
        if (isLand) {
            danmakuView = new DanmakuView(parent.getContext());
        } else {
            danmakuView = new DanmakuTextureView(parent.getContext());
        }
        parent.addView(danmakuView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DanmakuConfig.init(parent.getContext());
        // Camera settings are looked up by the account's mid and read later by start().
        loadCameraConfig(BiliAccount.getInstance(parent.getContext()).getMid());
    }

    private void loadCameraConfig(long mid) {
       CameraConfigStore cameraConfigStore = new CameraConfigStore();
       cameraConfig = cameraConfigStore.getConfiguration(mid);
    }

    /**
     * Requires attach() first, since initDanmaku uses danmakuView and cameraConfig.
     */
    @Override
    public void start() {
        initDanmaku();
    }

    @Override
    public void resume() {
        if (danmakuView != null) {
            // Read before seeking so that a released view is restarted rather than resumed.
            boolean released = isReleased();
            long lastPosition = this.lastPosition;
            if (danmakuView != null) {
                // Seeking to the saved position continues from where pause() stopped; after
                // release() this is 0.
                danmakuView.seekTo(lastPosition);
                if (!shown) {
                    danmakuView.hideDanmaku();
                } else {
                    danmakuView.showDanmaku();
                }
            }
            if (released) {
                danmakuView.restart();
            } else {
                resumeIfPossible();
            }
        }
    }

    @Override
    public void pause() {
        if (danmakuView != null) {
            lastPosition = danmakuView.getCurrentPosition();
            danmakuView.pause();
        }
    }

    @Override
    public void release() {
        // Stops and removes the view but keeps the reference, so a later resume() can still
        // restart it from position 0.
        lastPosition = 0;
        released = true;
        if (danmakuView != null) {
            danmakuView.stop();
            container.removeView(danmakuView.getView());
        }
    }

    @Override
    public void show() {
        shown = true;
        if (danmakuView != null) {
            danmakuView.showDanmaku();
        }
    }

    @Override
    public void hide() {
        shown = false;
        if (danmakuView != null) {
            danmakuView.hideDanmaku();
        }
    }

    @Override
    public void sendDanmaku(String packet) {

    }

    @Override
    public void setDanmakuEnabled(boolean enable) {

    }

    public boolean isReleased() {
        return released;
    }

    private void resumeIfPossible() {
        // Plays only once the view reports it is prepared; otherwise resume() leaves it as it is.
        if (danmakuView.isPrepared()) {
            danmakuView.play();
        }
    }

    private void initDanmaku() {
        // The parser is sized by DanmakuConfig.screenWidth, which holds the real width only after
        // DanmakuConfig.init in attach().
        parser = new GiftMessageParser(DanmakuConfig.screenWidth, true);
        danmakuView.setDrawing(true);
        // Key 1 is capped at 5 (ScreenDanmaku uses 4), and keys 1 and 5 are allowed to overlap.
        HashMap<Integer, Integer> maxMap = new HashMap<>();
        maxMap.put(1, 5);
        HashMap<Integer, Boolean> overlappingMap = new HashMap<>();
        overlappingMap.put(1, true);
        overlappingMap.put(5, true);
        // Settings are percentages: speed 0, 50 and 100 give scroll factors 2.1, 1.4 and 0.7; size
        // 50 gives text scale 1.2 and 100 gives 2.4; alpha 80 gives transparency 0.8. Division by
        // 100.0 keeps fractions.
        danmakuContext.setStyle(2, new float[]{3f})
                .i(false)
                .setScrollSpeedFactor((float) ((2.1 - cameraConfig.danmuTextViewSpeed / 100.0 * 1.4)))
                .setTextScale((float) ((2.4 * cameraConfig.danmuTextViewSize / 100.0)))
                .setTransparency((float) (cameraConfig.danmuTextViewAlpha / 100.0))
                .setMaxLines(maxMap)
                .setOverlapping(overlappingMap)
                .j(true);
        // onStart starts playback and sets started; the draw callbacks delegate to
        // DanmakuCallbackDefaults.
        danmakuView.setCallback(new DanmakuHandler.DanmakuCallback() {

            @Override
            public void onStart() {
                if (danmakuView != null) {
                    danmakuView.startPlayback();
                }
                started = true;
            }

            @Override
            public void onReset() {
            }

            @Override
            public void onLineChanged(DanmakuLine prev) {
            }

            @Override
            public void onDanmakuShown(DanmakuItem prev) {
            }

            @Override
            public void onDrawTyped(int currentLine, Canvas canvas, long currentTimeInMis) {
                DanmakuCallbackDefaults.drawTyped(this, currentLine, canvas, currentTimeInMis);
            }

            @Override
            public void onDraw(Canvas canvas, long currentTimeInMis) {
                DanmakuCallbackDefaults.draw(this, canvas, currentTimeInMis);
            }

            @Override
            public void onDrawLayer(int currentLine, Canvas canvas, long currentTimeInMis) {
                DanmakuCallbackDefaults.drawLayer(this, currentLine, canvas, currentTimeInMis);
            }
        });
        // Prepared last, after the context and callback are fully set.
        danmakuView.prepare(parser, danmakuContext);
    }

}
