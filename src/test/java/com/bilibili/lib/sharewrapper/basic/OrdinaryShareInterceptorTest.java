package com.bilibili.lib.sharewrapper.basic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.router.ModuleShare;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.player.ShareToActivity;

/** A share on an outside platform: a copied link lands on the clipboard; a platform whose app is missing fails. */
@RunWith(RobolectricTestRunner.class)
public class OrdinaryShareInterceptorTest {
    private final List<String> outcomes = new ArrayList<>();

    @Test
    public void copyPutsTheTextOnTheClipboardAndAnUninstalledPlatformFails() {
        Router.getGlobal().attach(RuntimeEnvironment.getApplication());
        Router.getGlobal().install(new ModuleShare());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        share(host, "COPY", new ShareContentBuilder().setTitle("a video").setContent("https://example.org/v/1").build());
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/v/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share(host, "WEIXIN", new ShareContentBuilder().setTitle("a video").setTargetUrl("https://example.org/v/1").build());
        // a copy reports nothing back; the other platforms do
        assertEquals("[WEIXIN failed]", outcomes.toString());
    }

    private void share(Activity host, String platform, Bundle params) {
        new OrdinaryShareInterceptor(host).share(platform, params, new ShareCallbacks.ShareCallbackAdapter() {
            @Override
            public Bundle getShareContent(String p) {
                return null;
            }

            @Override
            public void onSuccess(String p, ShareResult result) {
                outcomes.add(p + " ok");
            }

            @Override
            public void onFailure(String p, ShareResult result) {
                outcomes.add(p + " failed");
            }
        });
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareToActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(ShareToActivity.class, started).setup();
    }
}
