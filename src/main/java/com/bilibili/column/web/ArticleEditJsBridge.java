/*
 * Lets an article editor page in a WebView call into Android. Most calls look up the current
 * BridgeContext and forward style or loading changes to the share controller, but only when it is
 * a ColumnArticleEditPresenter. Image picking has two halves. startPicker stores the page's
 * callback id as a WebView tag and launches the picker with request code 19. onActivityResult then
 * reads that tag back, and sendPickedImages encodes each chosen image on a background task and
 * calls the page once per image.
 */
package com.bilibili.column.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.player.BoxingPicker;
import app.player.ErrorReporter2;
import app.player.JavaScriptBridge;
import common.R;
import app.player.ToastHelper;
import app.player.WebProxy;
import app.player.WebProxy.BridgeContext;

import bolts.Continuation;
import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.boxing.model.config.CropConfig;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.column.helper.BitmapUtils;
import com.bilibili.column.ui.imagepicker.PickerActivity;
import com.bilibili.column.ui.upper.ColumnArticleEditPresenter;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintProgressDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class ArticleEditJsBridge extends JavaScriptBridge {
    @JavascriptInterface
    public void openCashier(String extras) {

    }

    @JavascriptInterface
    public void openBpPay(String extras) {

    }

    @JavascriptInterface
    public void invokeVip(String param) {

    }

    @JavascriptInterface
    public void hideMenu() {
        // The flag is cleared before the menu rebuild is posted. The context is looked up again
        // inside the runnable because the bridge may have lost it by the time the UI thread runs
        // it.
        menuVisible = false;
        BridgeContext context = bridge.obtainContext();
        if (context != null) {
            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BridgeContext bc = bridge.obtainContext();
                    if (bc != null) {
                        bc.getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
        }
    }

    /**
     * Expects JSON such as {"style":1,"color":"#FF0000"}. A color string that Color.parseColor
     * cannot read throws, and the exception is reported instead of reaching the presenter.
     */
    @JavascriptInterface
    public void setNavigationStyle(String value) {
        BridgeContext context = bridge.obtainContext();
        if (context != null) {
            try {
                JSONObject json = JSON.parseObject(value);
                int style = json.getIntValue("style");
                String color = json.getString("color");
                int statusColor = Color.parseColor(color);
                if (context.getShareController() instanceof ColumnArticleEditPresenter) {
                    ((ColumnArticleEditPresenter) context.getShareController()).notifyProgress(style, statusColor);
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
        }
    }

    @JavascriptInterface
    public void hideNavigation() {
        BridgeContext context = bridge.obtainContext();
        if (context != null) {
            if (context.getShareController() instanceof ColumnArticleEditPresenter) {
                ((ColumnArticleEditPresenter) context.getShareController()).hideNavigation();
            }
        }
    }

    /**
     * Makes the edit presenter show its loading view. Nothing happens when the share controller is
     * of another type.
     */
    @JavascriptInterface
    public void immersiveMode() {
        BridgeContext context = bridge.obtainContext();
        if (context != null) {
            if (context.getShareController() instanceof ColumnArticleEditPresenter) {
                ((ColumnArticleEditPresenter) context.getShareController()).showLoading();
            }
        }
    }

    @JavascriptInterface
    public void setStatusBarVisibility(String json) {
        BridgeContext context = bridge.obtainContext();
        if (context != null && !TextUtils.isEmpty(json)) {
            try {
                // An isShow of 0, or a missing isShow (getIntValue then returns 0), sets loading
                // to true. For example, {"isShow":1} sets it to false.
                boolean loading = JSON.parseObject(json).getIntValue("isShow") == 0;
                if (context.getShareController() instanceof ColumnArticleEditPresenter) {
                    ((ColumnArticleEditPresenter) context.getShareController()).setLoading(loading);
                }
            } catch (Exception e) {
                Log.e("ArticleEditJSBridge", "setStatusBarVisible unknown error!", e);
            }
        }
    }

    @JavascriptInterface
    public void setTopicId(String json) {

    }

    /**
     * Mode 1 picks several images and any other mode picks one. Mode 3 also needs a crop config,
     * and if none can be built the page gets code -2 straight away.
     */
    @JavascriptInterface
    public void startPicker(String json) {
        final BridgeContext context = bridge.obtainContext();
        if (context == null)
            return;
        try {
            JSONObject param = JSON.parseObject(json);
            int mode = param.getIntValue("mode");
            // maxsize is optional. getInteger returns null when it is absent, and the picker keeps
            // its own default count.
            Integer max = param.getInteger("maxsize");
            String callback = param.getString("callbackId");
            final PickerConfig config = new PickerConfig(mode == 1 ? PickerConfig.Mode.MULTI_IMG : PickerConfig.Mode.SINGLE_IMG);
            config.enableCompress();
            if (max != null)
                config.setMaxImageCount(max);
            // The short-circuit means addCropConfig runs only for mode 3. There it must succeed,
            // which needs an external cache directory.
            if (mode != 3 || addCropConfig(param, config)) {
                // The callback id is kept on the WebView because onActivityResult receives no JSON
                // and must find out where to send the result.
                context.getWebView().setTag(R.id.webview, callback);
                // The launch is posted to the WebView's thread, since JavaScript interface calls
                // arrive on a background thread.
                context.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        BridgeContext c = bridge.obtainContext();
                        if (c == null) return;
                        // A null router result skips the launch, and the page then gets no
                        // callback at all.
                        Class<?> act = (Class<?>) Router.getGlobal().withContext(c.getActivity()).open("action://main/picker");
                        if (act != null) {
                            Intent intent = BoxingPicker.of(config).withIntent(c.getActivity(), PickerActivity.class).build();
                            intent.putExtra("custom_gif_max_size", 3);
                            // Request code 19 is the value onActivityResult matches on.
                            c.getActivity().startActivityForResult(intent, 19);
                        }
                    }
                });
            } else {
                JSONObject object = new JSONObject();
                object.put("code", -2);
                WebProxy.callJsonCallback(context.getWebView(), callback, object);
            }

        } catch (Exception e) {
            // Any parse or setup failure is reported and shown as a short toast; the page gets no
            // callback.
            ErrorReporter2.report(e);
            ToastHelper.showShort(context.getActivity(), "unable to start picker.");
        }
    }

    /**
     * Builds a crop target named after the current time in milliseconds with a .png suffix, under
     * the external cache directory, and applies the page's aspect ratio. Returns false and leaves
     * config untouched when there is no context or no external cache directory.
     */
    private boolean addCropConfig(JSONObject json, PickerConfig config) {
        BridgeContext context = bridge.obtainContext();
        if (context != null) {
            File dir = context.getActivity().getExternalCacheDir();
            if (dir != null) {
                Uri destination = new Uri.Builder().scheme("file").appendPath(dir.getAbsolutePath())
                        .appendPath(String.format(Locale.US, "%s.png", System.currentTimeMillis())).build();
                // For example, ratiox 16 and ratioy 9 give a 16:9 crop.
                float ratioX = json.getFloat("ratiox");
                float ratioY = json.getFloat("ratioy");
                CropConfig crop = new CropConfig(destination);
                crop.setAspectRatio(ratioX, ratioY);
                config.setCropConfig(crop);
                return true;
            }
        }
        return false;
    }

    /**
     * Starts true; only hideMenu sets it to false.
     */
    private boolean menuVisible = true;

    /**
     * The superclass gets the result first. Only request code 19 is handled here, and returning
     * true marks the result as consumed.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (super.onActivityResult(requestCode, resultCode, data))
            return true;
        if (requestCode == 19) {
            BridgeContext context = bridge.obtainContext();
            if (context == null) return false;
            Object tag = context.getWebView().getTag(R.id.webview);
            // Without a stored string callback id there is nobody to answer, so the result is left
            // unhandled.
            if (!(tag instanceof String)) return false;
            // A cancelled pick, or one with no data, sends code -1 as a literal script object
            // rather than as a JSONObject.
            if (resultCode != Activity.RESULT_OK || data == null) {
                WebProxy.callJsonCallback(context.getWebView(), tag.toString(), "{code: -1}");
                return true;
            }
            sendPickedImages(context.getWebView(), data);
            return true;
        }
        return false;
    }

    /**
     * Shows a non-cancelable progress dialog and does the encoding on a background task.
     * continueWith dismisses the dialog on the UI thread whether the task succeeded or failed.
     */
    private void sendPickedImages(final WebView webView, @NonNull final Intent data) {
        Context c = webView.getContext();
        final TintProgressDialog dialog = new TintProgressDialog(c);
        dialog.setCancelable(false);
        dialog.setMessage(c.getString(R.string.handle_loading));
        dialog.show();
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List list = BoxingPicker.getResult(data);
                // The mark extra is sent back unchanged with every image, in the mark field.
                boolean thumb = data.getBooleanExtra("mark", false);
                // A null or empty result list sends a single code "-1". Otherwise each item gets
                // its own callback, so picking three images gives three calls. Codes here are
                // strings, unlike the numeric -2 that startPicker sends.
                final int count = list == null ? 0 : list.size();
                final Object tag = webView.getTag(R.id.webview);
                if (count == 0) {
                    JSONObject json = new JSONObject();
                    json.put("code", "-1");
                    WebProxy.callJsonCallback(webView, tag, json);
                } else {
                    for (int i = 0; i < count; i++) {
                        // Items that are not ImageMedia get code "-2". An image that cannot be
                        // read or compressed gets code "-3", and the loop moves on to the next
                        // item.
                        if (list.get(i) instanceof ImageMedia) {
                            ImageMedia media = (ImageMedia) list.get(i);
                            try {
                                String type = media.getMimeType();
                                String content;
                                // GIFs are sent as raw bytes, other images are compressed first
                                if (media.getPath() == null || media.getPath().endsWith(".gif"))
                                    content = "data:" + type + ";base64," + Base64.encodeToString(FileIo.readBytes(new File(media.getPath())), Base64.DEFAULT);
                                else
                                    content = "data:" + type + ";base64," + BitmapUtils.compressToBase64(media.getPath(), 5);
                                // A PNG, for example, yields content of the form
                                // data:image/png;base64,... together with code "0".
                                JSONObject json = new JSONObject();
                                json.put("code", "0");
                                json.put("content", content);
                                json.put("mark", thumb);
                                WebProxy.callJsonCallback(webView, tag, json);
                            } catch (Exception e) {
                                JSONObject json = new JSONObject();
                                json.put("code", "-3");
                                WebProxy.callJsonCallback(webView, tag, json);
                            }
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("code", "-2");
                            WebProxy.callJsonCallback(webView, tag, json);
                        }
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                dialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
