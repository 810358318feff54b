/*
 * Renders a column article in a WebView, draws the whole page into a bitmap and writes it as a
 * JPEG. A save goes to the public Pictures/bili folder; a share goes to Pictures/bili/shareCache
 * and the path is then handed to ColumnShareLauncher. A "section" share loads the given HTML into
 * a new WebView and waits for onPageFinished, while a "full" share takes the WebView from
 * ShareWebViewManager and starts 500 ms after onCreate. Each generation first requests storage
 * permission, then captures the bitmap on the UI thread once and keeps it in a field. The file is
 * written in a background task, and control returns to the UI thread for toasts, sharing or
 * media-store registration; the bitmap, the WebView and the share cache are released in onDestroy.
 */
package com.bilibili.column.ui.detail.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.player.ColumnResources;
import app.player.ErrorReporter2;
import app.player.TaskExecutors2;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.helper.ColumnThemeHelper;
import com.bilibili.column.helper.ColumnUtils;
import com.bilibili.column.helper.ShareContent;
import com.bilibili.column.ui.detail.ArticlePage;
import com.bilibili.column.ui.widget.RoundFrameLayout;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.lib.ui.webview2.WebViewReporter;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColumnPictureShareActivity extends BaseToolbarActivity implements View.OnClickListener {
    private WebView webView;
    private RoundFrameLayout contentLayout;
    private RelativeLayout saveLayout;
    private RelativeLayout shareLayout;

    private String shareType;
    private String shareContent;
    private long columnId;

    private String title;
    private String authorName;
    private String banner;

    /**
     * Set by onPageFinished; only section shares check it, so a section image cannot be generated
     * before its HTML has loaded.
     */
    private boolean pageFinished;
    /**
     * Captured once from the WebView and reused by every later save or share; recycled in
     * onDestroy.
     */
    private Bitmap bitmap;
    private String imageFileName;
    private String sharedImageFileName;
    private final int MODE_SAVE = 1;
    private final int MODE_SHARE = 2;

    /**
     * Only decides which out-of-memory toast captureWebView shows.
     */
    private int shareAction = 0;    //0 for save, 1 for share
    /**
     * True only until the first generateAndSave attempt ends, so failure toasts are suppressed for
     * that first attempt (normally the automatic one) and shown for later ones.
     */
    private boolean generateSucceeded = true;
    private ColumnShareLauncher shareHelper;

    /**
     * Captures the text between "bili/" and the last ".jpg" in a path; for
     * ".../Pictures/bili/cv12_345.jpg" group 1 is "cv12_345".
     */
    private static final Pattern BILI_PATH_PATTERN = Pattern.compile("bili/(.*).jpg");

    /**
     * Returns null when the page, its presenter or its view info is missing, so callers must check
     * the result before starting the activity.
     */
    public static Intent createSectionShareIntent(Context context, ArticlePage detailData, String shareContent) {
        //check params
        if (detailData == null || detailData.bridge == null || detailData.bridge.getViewInfo() == null) {
            return null;
        }
        ColumnViewInfo viewInfo = detailData.bridge.getViewInfo();

        Intent intent = new Intent(context, ColumnPictureShareActivity.class);
        intent.putExtra("share_content", shareContent);
        intent.putExtra("column_id", detailData.articleId);
        intent.putExtra("column_author_name", viewInfo.getAuthorName());
        intent.putExtra("column_title", viewInfo.title);
        // The share URL travels under the "column_banner" key and reaches ColumnShareLauncher as
        // the banner argument.
        intent.putExtra("column_banner", viewInfo.getShareUrl());
        intent.putExtra("column_share_type", "section");
        return intent;
    }

    /**
     * Same extras as the section intent minus the HTML; the content comes from the WebView held by
     * ShareWebViewManager instead.
     */
    public static Intent createFullShareIntent(Context context, ArticlePage detailData) {
        //check params
        if (detailData == null || detailData.bridge == null || detailData.bridge.getViewInfo() == null) {
            return null;
        }
        ColumnViewInfo viewInfo = detailData.bridge.getViewInfo();

        Intent intent = new Intent(context, ColumnPictureShareActivity.class);
        intent.putExtra("column_id", detailData.articleId);
        intent.putExtra("column_author_name", viewInfo.getAuthorName());
        intent.putExtra("column_title", viewInfo.title);
        intent.putExtra("column_banner", viewInfo.getShareUrl());
        intent.putExtra("column_share_type", "full");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WebViewReporter.onPageCreate("ColumnPictureShareActivity");
        super.onCreate(savedInstanceState);
        // enableSlowWholeDocumentDraw lets draw() paint the whole document rather than only the
        // visible part, and it has to run before a WebView is created, hence before the layout and
        // initWebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(ColumnResources.LayoutRes2.bili_column_activity_column_page_share);

        // A section share with missing or empty HTML ends the activity before any view or WebView
        // is set up.
        if (!readIntentExtras()) {
            finish();
            return;
        }

        ensureToolbar();
        showBackButton();
        setTitle(ColumnResources.StringRes2.column_image_share_generate);

        contentLayout = (RoundFrameLayout) findViewById(ColumnResources.IdRes2.content_layout);
        saveLayout = (RelativeLayout) findViewById(ColumnResources.IdRes2.column_page_save_layout);
        shareLayout = (RelativeLayout) findViewById(ColumnResources.IdRes2.column_page_share_layout);
        initWebView();
        saveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);

        // initWebView leaves webView null when a section WebView cannot be built or the manager
        // has none, and nothing could be captured then.
        if (webView == null) {
            finish();
            return;
        }

        shareHelper = new ColumnShareLauncher(this, columnId);
        // Both names embed the article id and the current time, e.g. column 123 at 1700000000000
        // ms gives "cv123_1700000000000.jpg"; Locale.US keeps the digits ASCII.
        imageFileName = String.format(Locale.US, "cv%d_%d.jpg", columnId, System.currentTimeMillis());
        sharedImageFileName = String.format(Locale.US, "shared_cv%d_%d.jpg", columnId, System.currentTimeMillis());
        // A section share loads its HTML once the view is attached and lets onPageFinished start
        // generation; a full share loads nothing here and starts generation 500 ms later.
        if ("section".equals(shareType)) {
            webView.post(() -> webView.loadDataWithBaseURL(null, shareContent, "text/html", null, null));
        } else {
            // This first generation goes to the share cache with share=false and no toasts, so it
            // only prepares the bitmap and file.
            webView.postDelayed(() -> generateImage(MODE_SHARE, false, false), 500);
        }
    }

    @Override
    protected void onDestroy() {
        WebViewReporter.onPageDestroy("ColumnPictureShareActivity");
        // Recycling frees the bitmap's pixel memory at once instead of waiting for garbage
        // collection.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        super.onDestroy();
        // The WebView is detached from its parent before destroy(); in a full share it came from
        // ShareWebViewManager, which is released at the end.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Share-cache files are deleted on exit; a failure is reported but does not stop
        // destruction.
        try {
            clearShareCache();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        ShareWebViewManager.getInstance().release();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity goes through the themed wrapper, resolved for
        // night or day theme.
        return ThemeUtils.getThemedResources(super.getResources(), ColumnThemeHelper.isNightTheme(getApplicationContext()));
    }

    private boolean readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null || ("section".equals(shareType) && !intent.hasExtra("share_content"))) {
            return false;
        }

        shareType = intent.getStringExtra("column_share_type");

        columnId = intent.getLongExtra("column_id", 0);
        authorName = intent.getStringExtra("column_author_name");
        title = intent.getStringExtra("column_title");
        banner = intent.getStringExtra("column_banner");
        // Only a section share needs HTML; an empty or missing string fails the read and onCreate
        // finishes.
        if ("section".equals(shareType)) {
            shareContent = intent.getStringExtra("share_content");
            if (TextUtils.isEmpty(shareContent)) {
                return false;
            }
        }
        return true;
    }

    private void initWebView() {
        // Section shares build a new WebView on the application context, and a constructor failure
        // leaves webView null; full shares reuse the manager's WebView.
        if ("section".equals(shareType)) {
            try {
                webView = new WebView(getApplicationContext());
            } catch (Exception e) {
                webView = null;
                return;
            }
        } else {
            webView = ShareWebViewManager.getInstance().getWebView();
            if (webView == null) {
                return;
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Section pages get 8 dp side margins and a 12 dp top margin inside the rounded container;
        // full pages fill its width.
        if ("section".equals(shareType)) {
            layoutParams.leftMargin = ColumnUtils.dpToPx(this, 8);
            layoutParams.rightMargin = ColumnUtils.dpToPx(this, 8);
            layoutParams.topMargin = ColumnUtils.dpToPx(this, 12);
        }
        contentLayout.addView(webView, layoutParams);
        // In night theme the WebView is shown at 70% opacity.
        if (ColumnThemeHelper.isNightTheme(this)) {
            webView.setAlpha(0.7f);
        }
        configureWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Reset before the client is set, so only a load that finishes after this point counts.
        pageFinished = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished = true;
                // Generation waits another 500 ms after the load callback, with share=false and no
                // toasts, like the full path in onCreate.
                view.postDelayed(() -> generateImage(MODE_SHARE, false, false), 500);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(v -> true);
    }

    /**
     * @return a file in the public Pictures/bili directory, which is created if needed
     */
    private File getPictureFile(String fileName) {
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File path = new File(storageDirectory, "bili");
        path.mkdirs();
        return new File(path, fileName);
    }

    /**
     * Share images live in Pictures/bili/shareCache, apart from saved images, so clearShareCache
     * can empty it without touching saved pictures.
     */
    private File getShareCacheFile(String fileName) {
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File path = new File(storageDirectory, "bili/shareCache");
        path.mkdirs();
        return new File(path, fileName);
    }

    /**
     * Deletes only plain files, not subfolders; synchronized on the activity together with
     * isValidImage and writeBitmapToFile so clearing and writing do not interleave.
     */
    private synchronized void clearShareCache() throws Exception {
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File path = new File(storageDirectory, "bili/shareCache");
        if (path.exists() && path.isDirectory()) {
            for (File file : path.listFiles()) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Files of 1024 bytes or less count as missing or broken; a 1025-byte file passes.
     */
    private synchronized boolean isValidImage(File file) {
        return file.exists() && file.length() > 1024L;  //valid if file size larger than 1K
    }

    /**
     * Falls back to the current time in milliseconds as the name when the path has no
     * "bili/...jpg" part.
     */
    private String extractImageName(String path) {
        Matcher matcher = BILI_PATH_PATTERN.matcher(path);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return String.valueOf(System.currentTimeMillis());
        }
    }

    /**
     * Steps: the section load check, choice of target file by mode, a storage permission request
     * (code 16), then generateAndSave on the UI thread only if the permission task was neither
     * cancelled nor faulted.
     */
    private void generateImage(final int mode, boolean share, final boolean showToast) {
        if ("section".equals(shareType) && !pageFinished) {
            ToastHelper.showShort(getApplicationContext(), ColumnResources.StringRes2.bili_share_sdk_share_retry);
            return;
        }

        final File file;
        // Mode 1 (save) writes to Pictures/bili and mode 2 (share) to the share cache; both use
        // imageFileName.
        if (mode == MODE_SAVE) {
            file = getPictureFile(imageFileName);
        } else if (mode == MODE_SHARE) {
            file = getShareCacheFile(imageFileName);
        } else {
            file = null;
        }
        PermissionHelper.requestPermissions(this, PermissionHelper.STORAGE_PERMISSIONS, 16, ColumnResources.StringRes2.dialog_msg_request_storage_permissions_for_download).continueWith(t -> {
            if (!t.isCancelled() && !t.isFaulted()) {
                generateAndSave(file, mode, share, showToast);
            }
            return null;
        }, TaskExecutors2.uiThread());
    }

    private void generateAndSave(final File file, final int mode, final boolean share, final boolean showToast) {
        try {
            // The bitmap is drawn only the first time; later calls reuse it, so a save after a
            // share writes the same picture.
            if (bitmap == null) {
                bitmap = captureWebView();
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            generateSucceeded = false;
            return;
        }

        // A null bitmap here means captureWebView hit out-of-memory and already handled its toast.
        if (bitmap == null) {
            generateSucceeded = false;
            return;
        }
        // Because the cache is emptied before the write, a share-mode file is always written fresh
        // (result 0); only a save-mode file in Pictures/bili can already exist and come back as
        // cached (2).
        Task.callInBackground(() -> {
            try {
                clearShareCache();
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            return writeBitmapToFile(bitmap, file);
        }).continueWith(task -> {
            // Result 0 means freshly written and 2 means a valid file already existed; both count
            // as success and pick different toasts.
            if (task.isCompleted() && (task.getResult() == 0 || task.getResult() == 2)) {
                if (showToast) {
                    ToastHelper.showShort(getApplicationContext(), task.getResult() == 0 ? ColumnResources.StringRes2.column_image_share_toast_success : ColumnResources.StringRes2.column_image_share_toast_saved);
                }
                // share is true only when the Share button found no valid cached image; otherwise
                // a save-mode file is registered with the media store under the name taken from
                // its path.
                if (share) {
                    shareToTargets(file.getAbsolutePath());
                } else if (mode == MODE_SAVE) {
                    String name = extractImageName(file.getAbsolutePath());
                    String path = file.getAbsolutePath();
                    ImageMedia imageMedia = new ImageMedia(name, path);
                    imageMedia.setImageType(ImageMedia.ImageType.JPG);
                    imageMedia.saveMediaStore(getContentResolver());
                }
            } else {
                if (showToast && !generateSucceeded) {
                    ToastHelper.showShort(getApplicationContext(), ColumnResources.StringRes2.column_image_share_toast_failed);
                }
            }
            // Cleared after every attempt, so later failures show their toasts.
            generateSucceeded = false;
            return null;
        }, TaskExecutors2.uiThread());
    }

    /**
     * @return 0 for success, 1 for failure, 2 for cached
     */
    @WorkerThread
    private synchronized Integer writeBitmapToFile(@NonNull Bitmap bitmap, File file) {
        OutputStream stream = null;
        // An existing file above 1 KB is kept and reported as cached (2) without writing.
        if (isValidImage(file)) {
            return 2;
        }
        try {
            // The file URI is opened through the content resolver and written as JPEG at quality
            // 100; finally closes the stream whether or not compress succeeded.
            stream = getContentResolver().openOutputStream(Uri.fromFile(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            return 0;
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return 1;
        } finally {
            closeQuietly(stream);
        }
    }

    private void shareImage() {
        // Looks for sharedImageFileName in the cache and shares it directly when valid; otherwise
        // generates with share=true, which writes the file and then shares it.
        File file = getShareCacheFile(sharedImageFileName);
        if (isValidImage(file)) {
            shareToTargets(file.getAbsolutePath());
        } else {
            generateImage(MODE_SHARE, true, false);
        }
    }

    /**
     * Does nothing when the launcher was never created; the local file path is passed as the image
     * URL along with the banner and share type.
     */
    private void shareToTargets(String path) {
        if (shareHelper != null) {
            ShareContent content = new ShareContent();
            content.contentId = columnId;
            content.authorName = authorName;
            content.title = title;
            content.imageUrl = path;
            shareHelper.share(content, banner, shareType);
        }
    }

    private synchronized void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    private Bitmap captureWebView() {
        Bitmap bitmap = null;
        // Height is content height times the WebView scale, e.g. scale 2.0 and content height 1500
        // give 3000 rows; with RGB_565 (2 bytes per pixel) a 1080-wide view then needs about 6.5
        // MB, and out-of-memory is handled below.
        int height = (int) (webView.getScale() * webView.getContentHeight());

        try {
            bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            webView.draw(canvas);
            //clear top and bottom padding on full share
            if ("full".equals(shareType)) {
                // Crops 12 dp, converted to pixels, off top and bottom; at 36 px each a 3000-row
                // capture becomes 2928 rows.
                int topPadding = ColumnUtils.dpToPx(getApplicationContext(), 12);
                int bottomPadding = ColumnUtils.dpToPx(getApplicationContext(), 12);
                bitmap = Bitmap.createBitmap(bitmap, 0, topPadding, bitmap.getWidth(), bitmap.getHeight() - topPadding - bottomPadding);
            }
        } catch (OutOfMemoryError e) {
            ErrorReporter2.report(e);
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Out-of-memory toasts follow the same rule as other failures, none on the first
            // attempt; shareAction picks the save or share wording.
            if (!generateSucceeded) {
                if (shareAction == 0) {
                    ToastHelper.showShort(getApplicationContext(), ColumnResources.StringRes2.column_detail_menu_generate_save_pic_oom);
                } else {
                    ToastHelper.showShort(getApplicationContext(), ColumnResources.StringRes2.column_detail_menu_generate_share_pic_oom);
                }
            }
            bitmap = null;
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // Share uses a cached image when one exists; Save always goes through generateImage with
        // toasts enabled.
        int id = view.getId();
        if (id == ColumnResources.IdRes2.column_page_share_layout) {
            shareAction = 1;
            shareImage();
        } else if (id == ColumnResources.IdRes2.column_page_save_layout) {
            shareAction = 0;
            generateImage(MODE_SAVE, false, true);
        }
    }
}
