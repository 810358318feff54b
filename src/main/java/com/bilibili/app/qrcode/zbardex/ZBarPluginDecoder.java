/*
 * Loads the decoder plugin on demand and decodes bitmaps with it. decodeBitmap first calls
 * ensurePluginLoaded, which runs a PluginLoadTask through loadAndWait while behaviour is still
 * null; the callback stores the ready behaviour in the static field that all callers share. Load
 * exceptions are reported and swallowed, so decodeBitmap returns null when the plugin never loads
 * or createZBar returns null.
 */
package com.bilibili.app.qrcode.zbardex;

import android.graphics.Bitmap;

import app.player.EmptyPluginListener;
import app.player.ErrorReporter2;
import app.player.PluginLoadTask;

import com.bilibili.lib.plugin.exception.PluginError;

public class ZBarPluginDecoder {
    public static IZBarBehaviour behaviour;

    public static void ensurePluginLoaded() {
        if (behaviour == null) {
            try {
                // If loading fails, behaviour stays null, so the next call tries to load again.
                new PluginLoadTask(new ZBarPluginConfig(), new PluginLoadCallback()).loadAndWait();
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }

    private static class PluginLoadCallback extends EmptyPluginListener<IZBarBehaviour, ZBarBehaviourContainer, ZBarPluginConfig> {
        @Override
        public void onBehaviorReady(ZBarPluginConfig module, IZBarBehaviour behaviour) {
            super.onBehaviorReady(module, behaviour);
            // Stores into the static field that ensurePluginLoaded and decodeBitmap check.
            ZBarPluginDecoder.behaviour = behaviour;
        }

        @Override
        public void onError(ZBarPluginConfig module, PluginError error) {
            super.onError(module, error);

        }

    }

    public static String decodeBitmap(Bitmap bitmap) {
        ensurePluginLoaded();
        String text = null;
        if (behaviour != null) {
            // A fresh decoder is requested on every call rather than cached.
            IZBar zBar = behaviour.createZBar();
            if (zBar != null) {
                text = zBar.decode(bitmap);
            }
        }
        return text;
    }

}
