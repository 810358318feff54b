package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.MallResources.DrawableRes;
import app.player.MallResources.IdRes2;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.opd.app.bizcommon.context.BaseBizActivity;
import com.mall.base.EventBus2;
import com.mall.base.ImageLoader;
import com.mall.base.widget.photopicker.PhotoFileUtils;
import com.mall.base.widget.photopicker.PhotoTakeEvent;
import com.mall.ui.buyer.edit.BuyerEditContract.BuyerEditPresenter;
import com.mall.ui.create2.customer2.CustomerViewModel;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class PhotoPickerHolder implements View.OnClickListener {
    /**
     * A weak reference. Each use checks get() for null before touching the context.
     */
    private WeakReference<Context> contextRef;

    private ImageView addButton, deleteButton;
    private View addView, photoView;
    private TextView addTipsText;
    private ScalableImageView reviewImage;
    private ProgressBar progressBar;

    /**
     * type tells the uploader which slot this is. registerCount stays at 0 or 1, so the holder is
     * on the bus at most once.
     */
    private int type = 0, registerCount = 0;
    /**
     * One constructor sets the presenter and the other sets the view model. The upload prefers the
     * presenter when both are non-null.
     */
    private BuyerEditPresenter pickerCallback;
    private CustomerViewModel viewModel;
    private String photoUrl; // 服务器图片地址
    private boolean nightMode = false; // 是否暗色主题

    public PhotoPickerHolder(View view, BuyerEditPresenter callback, int type) {
        // This constructor takes its context from the view, while the other one takes it as an
        // argument.
        contextRef = new WeakReference<>(view.getContext());
        this.pickerCallback = callback;
        this.type = type;
        bindViews(view);
    }

    public PhotoPickerHolder(View view, CustomerViewModel viewModel2, int type, Context context) {
        contextRef = new WeakReference<>(context);
        this.viewModel = viewModel2;
        this.type = type;
        bindViews(view);
    }
    private void bindViews(View view) {
        addButton = (ImageView) view.findViewById(IdRes2.customer_photo_add);
        addTipsText = (TextView) view.findViewById(IdRes2.customer_photo_add_tips);
        addView = view.findViewById(IdRes2.customer_photo_add_view);
        addView.setOnClickListener(this);

        deleteButton = (ImageView) view.findViewById(IdRes2.customer_photo_delete);
        deleteButton.setOnClickListener(this);

        reviewImage = (ScalableImageView) view.findViewById(IdRes2.customer_photo_review);
        progressBar = (ProgressBar) view.findViewById(IdRes2.customer_photo_progress);
        photoView = view.findViewById(IdRes2.customer_photo_view);
    }

    public void setAddTips(String tips) {
        if (addTipsText != null && !TextUtils.isEmpty(tips)) {
            addTipsText.setText(tips);
        }
    }

    public void setAddTipsColor(int tipsColor) {
        if (addTipsText != null) {
            addTipsText.setTextColor(tipsColor);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == addView) {
            if (contextRef.get() != null) {
                // The guard stops repeated taps before a result from registering twice.
                // unregisterEvents undoes it.
                if (registerCount == 0) {
                    EventBus2.getInstance().register(this);
                    registerCount++;
                }
                ((BaseBizActivity) contextRef.get()).startUri("bilibili://mall/takephoto");
            }
        } else if (view == deleteButton) {
            // Delete forgets the URL and shows the add area again. It leaves the spinner and
            // background as they are.
            photoUrl = null;
            addView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            ImageLoader.loadImage(null, reviewImage);
        }
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        // TextUtils.isEmpty treats null and "" alike, so either one shows the add area.
        if (!TextUtils.isEmpty(photoUrl)) {
            deleteButton.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
        }
        ImageLoader.loadImage(photoUrl, reviewImage);
    }

    /**
     * Four backgrounds, chosen by nightMode and enable. For example, night mode with enable false
     * gives the plain night background.
     */
    public void setBackgroundByTheme(boolean enable) {
        int bgRes = 0;
        if (nightMode) {
            bgRes = enable ? DrawableRes.mall_submit_customer_id_photo_night_light_bg
                    : DrawableRes.mall_submit_customer_id_photo_night_bg;
        } else {
            bgRes = enable ? DrawableRes.mall_submit_customer_id_photo_light_bg
                    : DrawableRes.mall_submit_customer_id_photo_bg;
        }
        photoView.setBackgroundResource(bgRes);
    }

    public void enableNightMode() {
        nightMode = true;
        // Sets the flag and applies the disabled night background at once.
        photoView.setBackgroundResource(DrawableRes.mall_submit_customer_id_photo_night_bg);
    }

    @com.squareup.otto.Subscribe
    public void photoPickedBack(PhotoTakeEvent photoResult) { // 接受图片返回的结果
        if (photoResult != null) {
            // Only a cancel that is not a choose event stops early. Every other event, including
            // kinds it does not recognise, goes on to upload.
            if (photoResult.isTakePhotoEvent()) {
                getPhotoPath(photoResult.msg, photoResult.sourceUri);
            } else if (!photoResult.isChoosePhotoEvent() && photoResult.isCancel()) {
                unregisterEvents();
                return;
            }

            // msg names the source that the path and bitmap helpers switch on: 0 is a captured
            // photo and 1 is a chosen one.
            loadPhoto(photoResult.msg, photoResult.sourceUri);
            // The holder unregisters after each result, so the next tap on add registers it again.
            unregisterEvents();
        }
    }

    private void unregisterEvents() {
        // The counter guard avoids unregistering when the holder is not registered.
        if (registerCount > 0) {
            EventBus2.getInstance().unregister(this);
            registerCount--;
        }
    }

    public void showPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
        progressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(this.photoUrl)) {
            // Unlike setPhotoUrl, this also hides the spinner, resets the background to its
            // non-enabled look and toggles the preview's visibility.
            setBackgroundByTheme(false);
            deleteButton.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);
            reviewImage.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            reviewImage.setVisibility(View.GONE);
        }
        ImageLoader.loadImage(this.photoUrl, reviewImage);
    }

    public void clearPhoto() {
        // Sets "" rather than null, so getPhotoUrl returns "" after this and null after a delete.
        photoUrl = "";
        progressBar.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        addView.setVisibility(View.VISIBLE);
        reviewImage.setVisibility(View.GONE);
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    private String getPhotoPath(int result, Uri uri) {
        String path = null;
        // Returns null when the context is gone or the result is neither 0 nor 1.
        if (contextRef.get() != null) {
            switch (result) {
                case 0: // 拍照
                    path = PhotoFileUtils.toFileUri(PhotoFileUtils.getPhotoFilePath(contextRef.get()));
                    break;
                case 1: // 选择
                    path = PhotoFileUtils.getImageFileUri(contextRef.get(), uri);
                    break;
                default:
                    break;
            }
        }
        return path;
    }

    private Bitmap getPhotoBitmap(int result, Uri uri) {
        Bitmap bitmap = null;
        // Returns null in the same cases as getPhotoPath, and the task then counts the run as
        // failed.
        if (contextRef.get() != null) {
            switch (result) {
                case 0: // 拍照
                    bitmap = PhotoFileUtils.decodeCapturedPhoto(contextRef.get());
                    break;
                case 1: // 选择
                    bitmap = PhotoFileUtils.decodeScaledBitmap(contextRef.get(), uri);
                    break;
                default:
                    break;
            }
        }
        return bitmap;
    }

    private void loadPhoto(int type, Uri sourceUri) {
        // The task hides the spinner only when decoding or uploading fails; otherwise showPhotoUrl
        // or clearPhoto does.
        progressBar.setVisibility(View.VISIBLE);
        new PhotoUploadTask(type, sourceUri).execute();
    }

    class PhotoUploadTask extends AsyncTask<Void, Void, JSONObject> { // 上传图片

        Uri sourceUri;
        ConnectivityManager connectivityManager;
        int type;

        String photoPath;

        boolean failed;

        public PhotoUploadTask(int type, Uri sourceUri) {
            this.type = type;
            this.sourceUri = sourceUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (contextRef.get() != null) {
                // Runs on the UI thread before doInBackground, and only while the context is still
                // present.
                connectivityManager = (ConnectivityManager) contextRef.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        }

        protected JSONObject doInBackground(Void... params) {
            try {
                photoPath = getPhotoPath(type, sourceUri);

                Bitmap photoBitmap = getPhotoBitmap(type, sourceUri);
                if (photoBitmap != null) {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Compressed at quality 100. The bitmap is recycled once its bytes are in the
                    // stream and must not be used after that.
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    photoBitmap.recycle();
                    // If the context is gone by now, nothing is uploaded, and this does not count
                    // as a failure.
                    if (contextRef.get() != null) {
                        if (pickerCallback != null) {
                            // Passes the holder's slot type, not the task's own type, which is the
                            // 0 or 1 source kind.
                            pickerCallback.uploadPhoto(os, PhotoPickerHolder.this.type);
                        } else if (viewModel != null) {
                            viewModel.uploadPhoto(os, PhotoPickerHolder.this.type);
                        }
                    }
                } else {
                    failed = true;
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
                failed = true;
            }

            // Always null, so onUploadResult receives null.
            return null;
        }

        /**
         * An empty hook, called before the failure check.
         */
        protected void onUploadResult(JSONObject result) {
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            onUploadResult(result);
            if (failed) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
