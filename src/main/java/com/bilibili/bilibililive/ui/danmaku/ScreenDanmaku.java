/*
 * Shows gift messages during screen streaming through a GiftComboPresenter attached to the gift
 * container, not a scrolling danmaku view. attach() creates the presenter for the given
 * orientation and initialises DanmakuConfig and the guard config. start() builds the parser,
 * configures a DanmakuContext and calls setupSwitcher on the presenter. sendDanmaku() parses each
 * raw packet into a GiftChatMessage for the presenter, and show, hide and setDanmakuEnabled
 * forward to it.
 */
package com.bilibili.bilibililive.ui.danmaku;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.player.DanmakuItem;
import app.player.GiftChatMessage;
import app.player.GiftComboPresenter;

import com.bilibili.norraria.live.interaction.GuardUtilsKt;

import java.util.HashMap;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.SpannedTextStuffer;

public class ScreenDanmaku implements DanmakuPlayer {
    private GiftComboPresenter danmakuView;
    private boolean released;
    private long lastPosition = 0;
    private boolean visible = true;
    private GiftMessageParser parser;
    private DanmakuContext danmakuContext = new DanmakuContext();
    private ViewGroup container;
    private boolean landscape;
    private master.flame.danmaku.danmaku.model.android.CacheStuffer.Proxy filterListener = new master.flame.danmaku.danmaku.model.android.CacheStuffer.Proxy() {
        @Override
        public void beforeDraw(DanmakuItem danmaku, boolean fromWorkerThread) {
            if (danmaku.text instanceof Spanned) {
            }
        }

        @Override
        public void onRelease(DanmakuItem danmaku) {
        }
    };

    @Override
    public void attach(ViewGroup parent, boolean isLand, ViewGroup giftContainer, boolean landscape) {
        container = parent;
        this.landscape = landscape;
        danmakuView = new GiftComboPresenter(this.landscape);
        // The presenter lives in giftContainer, and both configs are initialised from that
        // container's context.
        danmakuView.attach(giftContainer);
        DanmakuConfig.init(giftContainer.getContext());
        GuardUtilsKt.getConfig().init(giftContainer.getContext());
    }

    @Override
    public void start() {
        initDanmaku();
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {
        lastPosition = 0;
        released = true;
        if (danmakuView != null) {

        }
    }

    @Override
    public void show() {
        visible = true;
        if (danmakuView != null) {
            danmakuView.show();
        }
    }

    @Override
    public void hide() {
        visible = false;
        if (danmakuView != null) {
            danmakuView.hide();
        }
    }

    @Override
    public void sendDanmaku(String packet) {
        // Dropped when the packet is empty, before start() has created the parser or before
        // attach(); packets the parser cannot read are dropped too.
        if (!TextUtils.isEmpty(packet) && parser != null && danmakuView != null) {
            GiftChatMessage danmaku = parser.parse(packet);
            if (danmaku != null) {
                danmakuView.showGift(danmaku);
            }
        }
    }

    @Override
    public void setDanmakuEnabled(boolean enable) {
        if (danmakuView != null) {
            danmakuView.onStateChanged(enable);
        }
    }

    private void initDanmaku() {
        parser = new GiftMessageParser(DanmakuConfig.screenWidth, true);
        HashMap<Integer, Integer> maxMap = new HashMap<>();
        maxMap.put(1, 4);
        HashMap<Integer, Boolean> overlappingMap = new HashMap<>();
        overlappingMap.put(1, true);
        overlappingMap.put(5, true);
        // Fixed values: 2 - 0.8 = 1.2 for both scroll speed and text scale; key 1 is capped at 4
        // lines, and spanned text is drawn by a SpannedTextStuffer.
        danmakuContext.setStyle(2, new float[]{3f})
                .i(false)
                .setScrollSpeedFactor((float) (2 - 0.8))
                .setTextScale((float) (2 - 0.8))
                .setCacheStuffer(new SpannedTextStuffer(), filterListener)
                .setMaxLines(maxMap)
                .setOverlapping(overlappingMap);
        danmakuView.setupSwitcher();
    }

}
