/*
 * Shows a thank-you screen after a charge (a battery gift) succeeds, lets the payer leave a
 * message on the order, and offers sharing to several platforms. start packs a Params into the
 * fragment arguments, and onViewCreated reads them back to build the thank-you text.
 * onActivityCreated queries the charge rank, and onResume snapshots the header into a private JPEG
 * through a background task that share clicks wait on. If the current account is in the top three
 * of the rank list, a scale animation plays using an icon and gif from a mod resource, and
 * afterwards the whole window is snapshotted again into the same file. A successful submit passes
 * that file's path to ChargeCommitSuccessWindow and keeps the file; otherwise onDestroyView
 * deletes it.
 */
package com.bilibili.comm.charge.charge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import app.player.ErrorReporter2;
import app.player.ImageRequestBuilder2;
import app.R;
import app.player.SpannableHelper;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.comm.charge.api.ChargeApiService;
import com.bilibili.comm.charge.api.ChargeRankItem;
import com.bilibili.comm.charge.api.ChargeRankResult;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.sharewrapper.ShareResult;
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder;
import com.bilibili.lib.sharewrapper.selector.SharePlatform;
import com.bilibili.lib.sharewrapper.selector.SharePlatformPanel;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

/**
 * Acts as the click listener for the close, submit and rank-close buttons and for the rank overlay
 * itself; onClick tells them apart by identity.
 */
public class ChargeSuccessWindow extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ChargeSuccessWindow";
    /**
     * The %s is filled once per instance with System.currentTimeMillis(), giving a name like
     * share_charge_<millis>.jpg.
     */
    private static final String TEMP_FILE_NAME_FORMAT = "share_charge_%s.jpg";

    /**
     * Stores params under the key "params", which is the key onViewCreated reads back; the
     * fragment is hosted by a StubSingleFragmentActivity built from the intent.
     */
    public static void start(Context context, Params params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("params", params);
        context.startActivity(StubSingleFragmentActivity.createIntent(context, ChargeSuccessWindow.class,
                bundle));
    }

    private ImageView closeButton;
    private EditText commentEdit;
    private TextView textNumView;
    private View submitButton;
    private SharePlatformPanel sharePanel;
    private View headView;
    private ViewStub rankLayoutStub;
    private ViewGroup rankLayout;
    private SimpleDraweeView animView;
    private ImageView titleIconView;
    private TextView rankTextView;
    private ImageView rankCloseButton;
    private ScrollView scrollView;

    @Nullable
    private TintProgressDialog loadingDialog;
    @Nullable
    private InputMethodManager inputMethodManager;
    @Nullable
    private ShareCallbacks shareHelper;

    /**
     * Null until the first onResume has posted its snapshot, and replaced when the rank animation
     * takes a second snapshot; share clicks chain onto whichever task is current.
     */
    @Nullable
    private Task<File> shareImageTask;
    /**
     * Set in onViewCreated; an empty upName is overwritten there with "TA", and that overwritten
     * value is also what the rank text and share content use.
     */
    private Params params;

    /**
     * Caches the first non-null rank response so loadRank only queries once per fragment instance.
     */
    @Nullable
    private ChargeRankResult rankResult;

    /**
     * Holds the delayed snapshot and the auto-hide of the rank overlay; onDestroyView and the rank
     * close button clear every pending message on it.
     */
    private Handler handler = new Handler();
    /**
     * 要删除提交页面使用的分享临时文件
     */
    private boolean shouldDeleteTempFile = true;

    /**
     * Fixed for the life of the instance, so both snapshots overwrite one file and getShareFile
     * always resolves the same path.
     */
    private final String tempFileName = String.format(TEMP_FILE_NAME_FORMAT, System.currentTimeMillis());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Locks the hosting activity to portrait as soon as the fragment is created.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_charge_success_window, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headView = view.findViewById(R.id.head);

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageResource(R.drawable.ic_charge_success_cover);

        TextView descView = (TextView) view.findViewById(R.id.desc);
        textNumView = (TextView) view.findViewById(R.id.text_num);
        // Starts the counter at 25, the same value afterTextChanged shows for empty text.
        textNumView.setText(textNumView.getResources().getString(R.string.charge_comment_text_num, 25));
        closeButton = (ImageView) view.findViewById(R.id.close);
        commentEdit = (EditText) view.findViewById(R.id.edit);
        // textWatcher is a field initializer, so it already exists when the view is created.
        commentEdit.addTextChangedListener(textWatcher);
        submitButton = view.findViewById(R.id.submit);
        sharePanel = (SharePlatformPanel) view.findViewById(R.id.selector);
        rankLayoutStub = (ViewStub) view.findViewById(R.id.rank_layout);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Runs before the argument check, so the panel is filled even when the activity is about
        // to finish for invalid params.
        setupSharePlatforms();

        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            // Missing arguments or a missing Params both toast and finish; returning early leaves
            // params null, which makes loadRank skip its query.
            if (bundle == null) {
                ToastHelper.showShort(getActivity(), "invalid params");
                activity.finish();
                return;
            }
            params = bundle.getParcelable("params");
            if (params == null) {
                ToastHelper.showShort(activity, "invalid params");
                activity.finish();
                return;
            }
            // Builds the thank-you sentence with the up name drawn in the theme's secondary color,
            // followed by the battery count.
            SpannableStringBuilder builder = new SpannableStringBuilder("您已成功为");
            int themeColor = ThemeUtils.getThemeColor(getActivity(), R.attr.theme_color_secondary);
            if (TextUtils.isEmpty(params.upName)) {
                params.upName = "TA";
            }
            SpannableHelper.appendSpanned(params.upName, new ForegroundColorSpan(themeColor),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
            builder.append(String.format("赠送%s个电池，感谢您对TA的支持", params.batteryCount));
            // The experience suffix is added only for a non-empty value other than "0"; for
            // example "5" appends the label and a colored "+5".
            if (!TextUtils.isEmpty(params.experience) && !TextUtils.equals("0", params.experience)) {
                builder.append("，经验值");
                SpannableHelper.appendSpanned("+" + params.experience,
                        new ForegroundColorSpan(themeColor),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, builder);
            }
            descView.setText(builder);
            // shareHelper exists only when the activity was attached here; the share click and its
            // continuation both check it for null.
            shareHelper = new ShareCallbacks(activity, shareListener);
        }
    }

    /**
     * Each platform name is passed to shareTo and comes back as the source in getShareContent,
     * where WEIXIN_MONMENT, SINA and COPY get their own text.
     */
    private void setupSharePlatforms() {
        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(new SharePlatform("QQ", R.string.bili_socialize_text_qq_key, R.drawable.bili_socialize_qq_chat));
        platforms.add(new SharePlatform("WEIXIN", R.string.bili_socialize_text_weixin_key, R.drawable.bili_socialize_wx_chat));
        platforms.add(new SharePlatform("QZONE", R.string.bili_socialize_text_qq_zone_key, R.drawable.bili_socialize_qq_zone));
        platforms.add(new SharePlatform("WEIXIN_MONMENT", R.string.bili_socialize_text_weixin_circle_key, R.drawable.bili_socialize_wx_moment));
        platforms.add(new SharePlatform("SINA", R.string.bili_socialize_text_sina, R.drawable.bili_socialize_sina));
        platforms.add(new SharePlatform("COPY", R.string.bili_socialize_text_copy_url, R.drawable.bili_socialize_copy));
        sharePanel.setPlatforms(platforms);
        sharePanel.setNumColumns(3);
        sharePanel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before the first snapshot has been posted are ignored. continueWith runs
                // on the UI thread once the task finishes, whether it produced a file, null, or an
                // error.
                if (shareImageTask != null) {
                    final SharePlatform platform = (SharePlatform) parent.getItemAtPosition(position);
                    shareImageTask.continueWith(new Continuation<File, Void>() {
                        @Override
                        public Void then(Task<File> task) throws Exception {
                            BLog.d(TAG, "start share");
                            if (shareHelper != null) {
                                shareHelper.shareTo(platform.name);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets rather than adds to the margin, so running this on every onStart does not grow it.
        adjustTopMargin(closeButton);
        final Window window = getActivity().getWindow();
        StatusBarUtils.setTranslucentWindow(window);
        // Clearing these flags lets the comment EditText take focus and the input method;
        // ADJUST_RESIZE resizes the window for the keyboard, and STATE_HIDDEN keeps it closed on
        // entry.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so params has already been read (or the activity is finishing
        // with params still null).
        loadRank();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume starts a snapshot, and it captures just the header view; later
        // resumes reuse the existing task.
        if (shareImageTask == null) {
            saveShareImage(headView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending window snapshot and overlay auto-hide so neither runs against a
        // destroyed view.
        handler.removeCallbacksAndMessages(null);
        // A successful submit sets this to false so the image survives for
        // ChargeCommitSuccessWindow.
        if (shouldDeleteTempFile) {
            File file = getShareFile();
            if (file != null && file.exists()) {
                try {
                    // Logs the boolean result of delete, or the exception message if deleting
                    // throws.
                    BLog.d(TAG, "delete temp file:" + file.delete());
                } catch (Exception e) {
                    BLog.d(TAG, "delete temp file:" + e.getMessage());
                }
            }
        }
    }

    private void loadRank() {
        // Queries only once, and only when valid params were read; otherwise it just logs the
        // skip.
        if (rankResult == null && params != null) {
            ChargeRequests.queryUpRank(BiliAccount.getInstance(getApplicationContext()).getMid(),
                    params.upMid, new ApiCallback<ChargeRankResult>() {
                        @Override
                        public boolean isCanceled() {
                            // Reports the call as canceled once the fragment is detached from its
                            // activity.
                            return getActivity() == null;
                        }

                        @Override
                        public void onError(Throwable t) {
                            BLog.d(TAG, "reload rank failed", t);
                        }

                        @Override
                        public void onSuccess(@Nullable ChargeRankResult result) {
                            BLog.d(TAG, "reload rank success");
                            if (result != null) {
                                rankResult = result;
                                // Compares each entry's payMid with the current account. The first
                                // match stops the scan, and only indexes 0 to 2 trigger the
                                // animation, as rank i + 1; a match at index 1 calls
                                // showRankAnim(2), while a match at index 5 does nothing.
                                long mid = BiliAccount.getInstance(getActivity()).getMid();
                                List<ChargeRankItem> rankList = result.rankList;
                                if (rankList != null) {
                                    int count = rankList.size();
                                    for (int i = 0; i < count; ++i) {
                                        ChargeRankItem item = rankList.get(i);
                                        if (item.payMid == mid) {
                                            if (i <= 2) {
                                                showRankAnim(i + 1);
                                                BLog.dfmt(TAG, "load rank success, rank order(%d)", i + 1);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
        } else {
            BLog.d(TAG, "skip load rank");
        }
    }

    private void showRankAnim(int rank) {
        // Nothing is shown unless the "chargeAnim" mod resource has a path and reports itself
        // available.
        ModResource mod = ModResourceClient.getInstance().getResource(getActivity(), "mainSiteAndroid",
                "chargeAnim");
        String filePath = mod.getPath();
        boolean isAvailable = mod.isAvailable();
        if (filePath != null && isAvailable) {
            ensureRankLayout();
            rankLayout.setVisibility(View.VISIBLE);
            final File topIcon;
            //初始化图标和动效gif
            File anim = null;
            // Ranks 1 to 3 select the matching icon and gif from the mod; any other rank returns
            // before loading anything.
            if (rank == 1) {
                topIcon = mod.findFile("ic_charge_top1.png");
                anim = mod.findFile("ic_charge_anim_top1.gif");
            } else if (rank == 2) {
                topIcon = mod.findFile("ic_charge_top2.png");
                anim = mod.findFile("ic_charge_anim_top2.gif");
            } else if (rank == 3) {
                topIcon = mod.findFile("ic_charge_top3.png");
                anim = mod.findFile("ic_charge_anim_top3.gif");
            } else {
                return;
            }

            // With a gif present, both the success and failure callbacks of the drawee lead to
            // startScaleAnim; on failure the animatable is null, so only the scale runs.
            if (anim != null) {
                final int finalRank = rank;
                BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                        startScaleAnim(anim, topIcon, finalRank);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        BLog.d(TAG, "load gif" + throwable.getMessage());
                        startScaleAnim(null, topIcon, finalRank);
                    }
                };

                Uri uri = Uri.parse("file://" + anim.getPath());
                AbstractDraweeController controller = ImageRequestBuilder2.newDraweeControllerBuilder().setUri(uri)
                        .setControllerListener(controllerListener)
                        .build();
                animView.setController(controller);

            }
        }
    }

    /**
     * Every view used here is created by ensureRankLayout, so the method does nothing if the
     * overlay was never inflated.
     */
    private void startScaleAnim(@Nullable final Animatable animatable, File topIcon, int rank) {
        if (rankLayout != null && titleIconView != null && rankTextView != null && animView != null) {
            if (topIcon != null) {
                titleIconView.setImageBitmap(BitmapFactory.decodeFile(topIcon.getAbsolutePath()));
            }
            // The rank sentence is formatted with the up name and the 1-based rank.
            rankTextView.setText(getString(R.string.charge_rank_anim_desc, params.upName, rank));
            // Grows the icon, the rank text and the gif view together from scale 0 to 1 over 500
            // ms, with acceleration.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) ((ValueAnimator) animation).getAnimatedValue();
                    titleIconView.setScaleX(v);
                    titleIconView.setScaleY(v);
                    rankTextView.setScaleX(v);
                    rankTextView.setScaleY(v);
                    animView.setScaleX(v);
                    animView.setScaleY(v);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The end callback can fire after the fragment is detached, so all the
                    // follow-up work needs an attached activity.
                    if (getActivity() != null) {
                        BLog.d(TAG, "scale anim finish");
                        // Clearing focus, hiding the keyboard and scrolling to the top put the
                        // window in its plain top state before it is snapshotted.
                        commentEdit.clearFocus();
                        hideSoftInput();
                        scrollView.scrollTo(0, 0);
                        if (animatable != null) {
                            animatable.start();
                        }
                        final Window window = getActivity().getWindow();
                        // The snapshot at 500 ms comes before the 3000 ms hide, so the saved image
                        // includes the rank overlay; it replaces shareImageTask and overwrites the
                        // same temp file.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BLog.d(TAG, "start save congratulation");
                                saveShareImage(window.getDecorView());
                            }
                        }, 500);
                        // 自动收敛图标
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rankLayout.setVisibility(View.GONE);
                            }
                        }, 3000);
                    }
                }
            });
            animator.start();
        }
    }

    private void adjustTopMargin(View view) {
        float density = getResources().getDisplayMetrics().density;
        // Converts 16 dp to pixels; at density 3.0 that is 48 px, and with a 72 px status bar the
        // top margin becomes 120 px. The status bar height is added only on API 19 and later.
        int margin = (int) (16 * density);
        int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                StatusBarUtils.getStatusBarHeight(getActivity()) : 0;
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = margin + statusBarHeight;
    }

    protected final void hideSoftInput() {
        if (inputMethodManager != null) {
            // Uses the comment field's window token, which belongs to the whole window, so any
            // open keyboard for it is closed.
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0, null);
        }
    }

    /**
     * A ViewStub can be inflated only once, so later calls just hide the existing overlay. Every
     * call leaves it GONE, and showRankAnim makes it visible.
     */
    private void ensureRankLayout() {
        if (rankLayout != null) {
            rankLayout.setVisibility(View.GONE);
            return;
        }
        rankLayout = (ViewGroup) rankLayoutStub.inflate();
        rankLayout.setVisibility(View.GONE);
        // onClick has no branch for the overlay itself, so taps on it match nothing there and do
        // nothing.
        rankLayout.setOnClickListener(this);
        animView = (SimpleDraweeView) rankLayout.findViewById(R.id.anim);
        titleIconView = (ImageView) rankLayout.findViewById(R.id.title_icon);
        rankTextView = (TextView) rankLayout.findViewById(R.id.rank);
        rankCloseButton = (ImageView) rankLayout.findViewById(R.id.close2);
        rankCloseButton.setOnClickListener(this);
        adjustTopMargin(rankCloseButton);
    }

    /**
     * 保存分享使用的图片
     */
    private void saveShareImage(final View view) {
        // Posting defers the capture until the view has been laid out and drawn.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.buildDrawingCache();
                Bitmap cache = view.getDrawingCache();
                // Copies the cache into an immutable ARGB_8888 bitmap because destroyDrawingCache
                // on the next line releases the cache bitmap.
                final Bitmap bmp = cache == null ? null : cache.copy(Bitmap.Config.ARGB_8888, false);
                view.destroyDrawingCache();
                // Assigned on the UI thread inside the posted runnable. The JPEG encoding and file
                // write then run on a background thread.
                shareImageTask = Task.callInBackground(new Callable<File>() {
                    @Nullable
                    @Override
                    public File call() throws Exception {
                        File file = null;
                        if (getActivity() != null) {
                            FileOutputStream fos = null;
                            try {
                                if (bmp == null) {
                                    BLog.d(TAG, "save share image, null cache bmp");
                                    // No bitmap means the task yields null. getShareContent then
                                    // re-reads the path and sends an image only if the file
                                    // exists.
                                    return null;
                                }
                                // MODE_PRIVATE writes into the app's private files directory, the
                                // same directory getFileStreamPath resolves in getShareFile.
                                fos = getActivity().openFileOutput(tempFileName, Context.MODE_PRIVATE);
                                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                                BLog.d(TAG, "save share image success");
                            } catch (Exception e) {
                                BLog.d(TAG, "save share image", e);
                                ErrorReporter2.report(e);
                            } finally {
                                if (fos != null) {
                                    IoUtils.close(fos);
                                }
                            }
                            // The path is returned even when compression threw, so callers check
                            // that the file exists before using it.
                            file = getActivity().getFileStreamPath(tempFileName);
                        }
                        return file;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks once detached, since each branch needs the activity or its views.
        if (getActivity() == null) {
            return;
        }
        if (closeButton == view) {
            getActivity().finish();
        } else if (submitButton == view) {
            submitComment();
        } else if (rankCloseButton == view) {
            // Also cancels the delayed window snapshot if it has not run yet, so sharing keeps
            // using the earlier header snapshot.
            handler.removeCallbacksAndMessages(null);
            if (rankLayout != null) {
                rankLayout.setVisibility(View.GONE);
            }
        }
    }

    private void submitComment() {
        // Trimmed first, so whitespace-only input counts as empty and shakes the field sideways
        // with decaying offsets over 800 ms.
        String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    commentEdit, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0
            );
            animator.setDuration(800);
            animator.start();
            ToastHelper.showLong(getActivity(), R.string.charge_comment_input_warn);
            return;
        }

        // Created on the first submit and reused for later submits.
        if (loadingDialog == null) {
            loadingDialog = new TintProgressDialog(getContext());
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(getString(R.string.charge_submitting));
        loadingDialog.show();

        String orderId = params.orderId;
        // This local map shadows the params field, which is why the callbacks below reach the
        // field through ChargeSuccessWindow.this.params. String.valueOf turns a null orderId into
        // the text "null".
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", String.valueOf(orderId));
        params.put("message", String.valueOf(content));
        params.put("access_key", getAccessKey(getApplicationContext()));
        ServiceFactory.createService(ChargeApiService.class).elecCommit(params).enqueue(new ApiCallback<Void>() {
            @Override
            public boolean isCanceled() {
                return getActivity() == null;
            }

            @Override
            public void onSuccess(Void data) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    File shareFile = getShareFile();
                    // Passes the temp file path whenever the activity is attached, whether or not
                    // the snapshot file was actually written.
                    ChargeCommitSuccessWindow.start(activity, new ChargeCommitSuccessWindow.Params(
                            ChargeSuccessWindow.this.params.upMid,
                            ChargeSuccessWindow.this.params.upName,
                            ChargeSuccessWindow.this.params.link,
                            shareFile == null ? null : shareFile.getAbsolutePath()
                    ));
                    // 不删除临时图片，后续可能会用到
                    shouldDeleteTempFile = false;
                    activity.finish();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (loadingDialog != null) loadingDialog.dismiss();
                String message = null;
                // For a BiliApiException, its mCode and message are used; codes 61001 and 61002
                // open the authority dialog route with that code and the message (empty when
                // null), and no toast is shown.
                if (t instanceof BiliApiException) {
                    int code = ((BiliApiException) t).mCode;
                    message = t.getMessage();
                    if (code == 61001 || code == 61002) {
                        // 显示权限弹窗
                        Router.getGlobal().withContext(getActivity())
                                .withExtra("errorCode", code)
                                .withExtra("errorMsg", message == null ? "" : message)
                                .open("action://main/authority-dialog");
                        return;
                    }
                }
                // Any other failure toasts the server message, or the generic failure string when
                // there is none.
                if (TextUtils.isEmpty(message)) {
                    message = getString(R.string.charge_commit_fail);
                }
                ToastHelper.showShort(getApplicationContext(), message);
            }
        });
    }

    private static String getAccessKey(Context context) {
        BiliAccount account = BiliAccount.getInstance(context);
        // Reads the access key of the account currently signed in on this device.
        return account.getAccessKey();
    }

    @Nullable
    private File getShareFile() {
        // Returns the path in the private files directory whether or not the file exists; it is
        // null only when the fragment is detached.
        return getActivity() == null ? null : getActivity().getFileStreamPath(tempFileName);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // noop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // noop
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows how many characters remain out of 25; 7 typed characters display 18.
            int last = TextUtils.isEmpty(s) ? 25 : 25 - s.length();
            textNumView.setText(textNumView.getResources()
                    .getString(R.string.charge_comment_text_num, last));
        }
    };

    /**
     * Passed to the ShareCallbacks built in onViewCreated, which asks it for content when a
     * platform is chosen and reports the result back.
     */
    ShareCallbacks.ShareCallback shareListener = new ShareCallbacks.ShareCallbackAdapter() {
        @Override
        public Bundle getShareContent(String source) {
            File shareImageFile = getShareFile();
            String link = params.link;
            String upName = params.upName;
            String content = getString(R.string.charge_share_content, String.valueOf(upName));
            String title = getString(R.string.charge_share_title);
            // WEIXIN_MONMENT swaps title and content; SINA wraps the content in hashtags; COPY
            // replaces it with the link; GENERIC appends the link. Other sources keep the default
            // pair.
            switch (source) {
                case "WEIXIN_MONMENT":
                    // 朋友圈分享时标题与内容互换
                    String momentTitle = content;
                    content = title;
                    title = momentTitle;
                    break;
                case "SINA":
                    content = "#充电计划# " + content + " #biliili#";
                    break;
                case "COPY":
                    content = link;
                    break;
                case "GENERIC":
                    content += " " + link;
                    break;
            }
            return new ShareContentBuilder()
                    .setTitle(title)
                    .setContent(content)
                    .setTargetUrl(link)
                    .setImagePath(shareImageFile != null && shareImageFile.exists() ? shareImageFile.getAbsolutePath() : null)
                    .setContentType("type_web")
                    .build();
        }

        @Override
        public void onSuccess(String platformKey, ShareResult result) {
            super.onSuccess(platformKey, result);
            ToastHelper.showLong(getApplicationContext(), R.string.br_bili_share_sdk_share_success);
        }

        @Override
        public void onFailure(String platformKey, ShareResult result) {
            super.onFailure(platformKey, result);
            ToastHelper.showLong(getApplicationContext(), R.string.br_bili_share_sdk_share_failed);
        }
    };

    /**
     * Carries the order and charge details from the payment flow into this screen through the
     * fragment arguments.
     */
    public static class Params implements Parcelable {

        /**
         * 订单号
         */
        @Nullable
        public String orderId;

        /**
         * 付款人mid
         */
        public long userMid;

        /**
         * 被付款人mid
         */
        public long upMid;

        /**
         * 被付款人用户名
         */
        @Nullable
        public String upName;

        /**
         * 经验值
         */
        @Nullable
        public String experience;

        /**
         * 赠送的电池数量
         */
        public int batteryCount;

        /**
         * 分享使用的链接
         */
        @Nullable
        public String link;

        public Params(@Nullable String orderId,
                      long userMid, long upMid,
                      @Nullable String upName, @Nullable String experience,
                      int batteryCount, @Nullable String link) {
            this.orderId = orderId;
            this.userMid = userMid;
            this.upMid = upMid;
            this.upName = upName;
            this.experience = experience;
            this.batteryCount = batteryCount;
            this.link = link;
        }

        public Params() {
            // empty
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order here must match the read order in the Parcel constructor, or fields
            // will be read into the wrong slots.
            dest.writeString(this.orderId);
            dest.writeLong(this.userMid);
            dest.writeLong(this.upMid);
            dest.writeString(this.upName);
            dest.writeString(this.experience);
            dest.writeInt(this.batteryCount);
            dest.writeString(this.link);
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them.
         */
        protected Params(Parcel in) {
            this.orderId = in.readString();
            this.userMid = in.readLong();
            this.upMid = in.readLong();
            this.upName = in.readString();
            this.experience = in.readString();
            this.batteryCount = in.readInt();
            this.link = in.readString();
        }


        /**
         * Lets bundle.getParcelable rebuild a Params through the Parcel constructor.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
