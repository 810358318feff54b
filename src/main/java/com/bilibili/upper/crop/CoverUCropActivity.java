/*
 * Runs a cover-picture cropping screen. It reads the input and output URIs and crop options from
 * the launching Intent, configures the crop image view and its overlay, and shows the resolution
 * the current crop would give against a 1146 by 716 minimum. Callbacks from the image view update
 * the angle and scale labels, and once the image loads they fade in the crop view and stop the
 * full-screen layer from blocking touches. The complete button crops and saves through the image
 * view, then finishes with either RESULT_OK plus the output URI, aspect ratio and size, or code 96
 * plus the error. onCreate binds the views before startCrop because option parsing writes into
 * those bound views.
 */
package com.bilibili.upper.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseToolbarActivity;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import app.player.DensityUtils;
import common.R;
import app.player.StatusBarUtils;

import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.view.TransformImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CoverUCropActivity extends BaseToolbarActivity {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private CoverUCropView cropView;
    private CoverGestureCropImageView cropImageView;
    private CoverOverlayView overlayView;

    /**
     * Starts true and stays true until the image has loaded; it is set back to true when a crop
     * begins, and each change is followed by a menu invalidation.
     */
    private boolean isCropping = true;

    private ViewGroup aspectRatioButton;
    private ViewGroup rotateButton;
    private ViewGroup scaleButton;
    private ViewGroup aspectRatioContainer;
    private ViewGroup rotateContainer;
    private ViewGroup scaleContainer;

    private TextView angleTextView;
    private TextView scaleTextView;
    private View clickableLayer;

    private List<ViewGroup> controlContainers = new ArrayList<>();

    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    /**
     * Default JPEG quality, replaced by the CompressionQuality extra in applyIntentOptions, which
     * also falls back to 90.
     */
    private int compressQuality = 90;

    // Gesture modes per tab: 1 = scale only, 2 = rotate only, 3 = scale and rotate
    private int[] allowedGestures = new int[]{1, 2, 3};

    private int logoColor;
    private boolean hasControls;

    /**
     * If the computed crop is below either bound, showResolution shows the suggestion label in
     * pink and the current resolution in gray.
     */
    private final int minResultWidth = 1146;
    private final int minResultHeight = 716;
    /**
     * Cached by the layout listener in applyIntentOptions; showResolution fetches it itself when a
     * picture-change callback comes first.
     */
    private TextView currentPixelTextView;

    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
            showRotationAngle(currentAngle);
        }

        @Override
        public void onScale(float currentScale) {
            showScalePercent(currentScale);
        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view to full opacity over 300 ms and makes the cover layer
            // non-clickable, so touches reach the crop view only after loading.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            clickableLayer.setClickable(false);
            isCropping = false;
            supportInvalidateOptionsMenu();
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            // A failed load returns the exception through the error result code and closes the
            // screen without a crop.
            setErrorResult(e);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_upper_cover_crop);
        final Intent intent = getIntent();
        // Order matters: initViews binds cropImageView and overlayView, startCrop then configures
        // them, and initControlState reads the gesture array that startCrop may have replaced.
        initViews(intent);
        startCrop(intent);
        initControlState();
        addClickableLayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers an onStop that runs before bindViews has assigned the view.
        if (cropImageView != null) {
            cropImageView.cancelAllAnimations();
        }
    }

    private void startCrop(@NonNull Intent intent) {
        Uri inputUri = intent.getParcelableExtra("com.yalantis.ucrop.InputUri");
        Uri outputUri = intent.getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // Options are applied before setImageUri, so limits such as the max bitmap size are in
        // place when loading starts.
        applyIntentOptions(intent);
        if (inputUri != null && outputUri != null) {
            try {
                cropImageView.setImageUri(inputUri, outputUri);
            } catch (Exception e) {
                setErrorResult(e);
                finish();
            }
        } else {
            // Both URIs are required; if either extra is missing, the caller gets result code 96
            // with a NullPointerException carrying the localized message.
            setErrorResult(new NullPointerException(getString(R.string.ucrop_error_input_data_is_absent)));
            finish();
        }
    }

    private void applyIntentOptions(@NonNull Intent intent) {
        String compressFormatName = intent.getStringExtra("com.yalantis.ucrop.CompressionFormatName");
        Bitmap.CompressFormat compressFormat = null;
        if (!TextUtils.isEmpty(compressFormatName)) {
            compressFormat = Bitmap.CompressFormat.valueOf(compressFormatName);
        }
        // A missing or empty format name leaves the default JPEG.
        this.compressFormat = (compressFormat == null) ? DEFAULT_COMPRESS_FORMAT : compressFormat;

        this.compressQuality = intent.getIntExtra("com.yalantis.ucrop.CompressionQuality", 90);

        int[] allowedGestures = intent.getIntArrayExtra("com.yalantis.ucrop.AllowedGestures");
        // The array is accepted only with exactly three entries, one per gesture index 0 to 2 read
        // by updateGestureState; otherwise the default {1, 2, 3} stays.
        if (allowedGestures != null && allowedGestures.length == 3) {
            this.allowedGestures = allowedGestures;
        }

        cropImageView.setMaxBitmapSize(intent.getIntExtra("com.yalantis.ucrop.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(intent.getFloatExtra("com.yalantis.ucrop.MaxScaleMultiplier", 10.f));
        cropImageView.setImageToWrapCropBoundsAnimDuration(intent.getIntExtra("com.yalantis.ucrop.ImageToCropBoundsAnimDuration", 500));
        overlayView.setFreestyleCropEnabled(intent.getBooleanExtra("com.yalantis.ucrop.FreeStyleCrop", false));
        overlayView.setDimmedColor(intent.getIntExtra("com.yalantis.ucrop.DimmedLayerColor", getResources().getColor(R.color.ucrop_color_default_dimmed)));
        overlayView.setCircleDimmedLayer(intent.getBooleanExtra("com.yalantis.ucrop.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropFrame", true));
        overlayView.setCropFrameColor(intent.getIntExtra("com.yalantis.ucrop.CropFrameColor", getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        overlayView.setCropFrameStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(intent.getBooleanExtra("com.yalantis.ucrop.ShowCropGrid", true));
        overlayView.setCropGridRowCount(intent.getIntExtra("com.yalantis.ucrop.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(intent.getIntExtra("com.yalantis.ucrop.CropGridColumnCount", 2));
        overlayView.setCropGridColor(intent.getIntExtra("com.yalantis.ucrop.CropGridColor", getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        overlayView.setCropGridStrokeWidth(intent.getIntExtra("com.yalantis.ucrop.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stoke_width)));

        float aspectRatioX = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioX", 0);
        float aspectRatioY = intent.getFloatExtra("com.yalantis.ucrop.AspectRatioY", 0);
        int aspectRationSelectedByDefault = intent.getIntExtra("com.yalantis.ucrop.AspectRatioSelectedByDefault", 0);
        ArrayList<AspectRatio> aspectRatioList = intent.getParcelableArrayListExtra("com.yalantis.ucrop.AspectRatioOptions");

        // Precedence: a positive X and Y pair wins and hides the ratio button (16 and 9 give about
        // 1.778); otherwise the list entry at the default index is used when that index is below
        // the list size; otherwise 0.0F is passed.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            if (aspectRatioButton != null) {
                aspectRatioButton.setVisibility(View.GONE);
            }
            cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
        } else if (aspectRatioList != null && aspectRationSelectedByDefault < aspectRatioList.size()) {
            cropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRationSelectedByDefault).getAspectRatioX() / aspectRatioList.get(aspectRationSelectedByDefault).getAspectRatioY());
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }

        int maxSizeX = intent.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0);
        int maxSizeY = intent.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0);
        // The output size limit is applied only when both extras are positive; a single positive
        // value is ignored.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }

        // Waits for a layout in which the overlay has a crop rectangle, then places both pixel
        // labels under it and shows the first resolution.
        overlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RectF cropViewRect = overlayView.getCropViewRect();
                if (cropViewRect.width() == 0 && cropViewRect.height() == 0) {
                    // Returning without removing the listener lets it try again on the next layout
                    // pass, until the crop rectangle has a size.
                    return;
                }
                currentPixelTextView = cropView.getCurrentPixelTextView();
                TextView suggestPixelTextView = cropView.getSuggestPixelTextView();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentPixelTextView.getLayoutParams();
                // The current-resolution label sits 20 dp below the crop rectangle's bottom edge;
                // for example, top 100 px and height 400 px at density 2 give a margin of 540 px.
                layoutParams.topMargin = (int) (cropViewRect.top + cropViewRect.height() + DensityUtils.dp2px(getApplicationContext(), 20));
                currentPixelTextView.setLayoutParams(layoutParams);

                layoutParams = (FrameLayout.LayoutParams) suggestPixelTextView.getLayoutParams();
                // The suggestion label sits 43 dp below the same edge, which puts it under the
                // current-resolution label.
                layoutParams.topMargin = (int) (cropViewRect.top + cropViewRect.height() + DensityUtils.dp2px(getApplicationContext(), 43));
                suggestPixelTextView.setLayoutParams(layoutParams);

                // Removing the listener here makes the placement and the first resolution update
                // run once.
                overlayView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int[] resolution = cropImageView.getCropResolution(CoverUCropActivity.this.compressFormat);
                showResolution(resolution);
            }
        });
    }

    /**
     * Formats a two-element width and height array as "W*H", for example {1280, 720} becomes
     * "1280*720"; a null array or any other length shows "-".
     */
    private void showResolution(int[] resolution) {
        if (currentPixelTextView == null) {
            currentPixelTextView = cropView.getCurrentPixelTextView();
        }
        String resolutionText = "-";
        if (resolution != null && resolution.length == 2) {
            resolutionText = TextUtils.concat(String.valueOf(resolution[0]), "*", String.valueOf(resolution[1])).toString();
        }
        currentPixelTextView.setText(TextUtils.concat(getString(R.string.upper_intercepted_resolution), resolutionText));
        TextView suggestPixelTextView = cropView.getSuggestPixelTextView();

        // Checking "-" first short-circuits the condition, so resolution is never indexed when it
        // is null or has the wrong length. For {1280, 720}, both values meet 1146 and 716, so the
        // normal colors are used; for {1000, 800}, the width is too small, so the suggestion turns
        // pink.
        if (resolutionText.equals("-") || resolution[0] < minResultWidth || resolution[1] < minResultHeight) {
            suggestPixelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.upper_theme_text_pink));
            currentPixelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.upper_txt_gray));
        } else {
            suggestPixelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.upper_txt_gray));
            currentPixelTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.daynight_color_text_navigation));
        }
    }

    private void initViews(@NonNull Intent intent) {
        ensureToolbar();
        showBackButton();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        bindViews();
    }

    private void bindViews() {
        cropView = (CoverUCropView) findViewById(R.id.ucrop);
        // The image view and overlay come from the CoverUCropView, so every later call that
        // configures them depends on this lookup.
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        cropImageView.setTransformImageListener(transformListener);

        ((ImageView) findViewById(R.id.image_view_logo)).setColorFilter(logoColor, PorterDuff.Mode.SRC_ATOP);

        findViewById(R.id.tv_complete).setOnClickListener(v -> onCropClicked());

        // Recalculates the displayed resolution each time the crop changes, using the compression
        // format in effect at that moment.
        cropImageView.setCropPictureChangedListener(() -> showResolution(cropImageView.getCropResolution(compressFormat)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarTint(this, ContextCompat.getColor(getApplicationContext(), R.color.upper_thumb_bg));
        StatusBarUtils.clearStatusBarDarkMode(this);
    }

    private void showRotationAngle(float currentAngle) {
        if (angleTextView != null) {
            // Shows one decimal in the default locale; 12.345 becomes "12.3°".
            angleTextView.setText(String.format(Locale.getDefault(), "%.1f°", currentAngle));
        }
    }

    private void showScalePercent(float currentScale) {
        if (scaleTextView != null) {
            // The cast truncates, so a scale of 1.239 shows as "123%".
            scaleTextView.setText(String.format(Locale.getDefault(), "%d%%", (int) (currentScale * 100)));
        }
    }

    private void initControlState() {
        // With controls, the aspect-ratio tab opens first when its button is visible, and the
        // scale tab otherwise; without controls, only gesture index 0 is applied.
        if (hasControls) {
            if (aspectRatioButton.getVisibility() == View.VISIBLE) {
                selectTab(R.id.state_aspect_ratio);
            } else {
                selectTab(R.id.state_scale);
            }
        } else {
            // 没有底部控件，默认缩放
            updateGestureState(0);
        }
    }

    private final View.OnClickListener tabClickListener = view -> {
        // Tapping the tab that is already selected does nothing, so gesture state is not
        // reapplied.
        if (!view.isSelected()) {
            selectTab(view.getId());
        }
    };

    private void selectTab(@IdRes int id) {
        // Does nothing unless hasControls is set; then only the tapped tab is selected and only
        // its panel is visible.
        if (hasControls) {
            aspectRatioButton.setSelected(id == R.id.state_aspect_ratio);
            rotateButton.setSelected(id == R.id.state_rotate);
            scaleButton.setSelected(id == R.id.state_scale);
            aspectRatioContainer.setVisibility(id == R.id.state_aspect_ratio ? View.VISIBLE : View.GONE);
            rotateContainer.setVisibility(id == R.id.state_rotate ? View.VISIBLE : View.GONE);
            scaleContainer.setVisibility(id == R.id.state_scale ? View.VISIBLE : View.GONE);

            // Maps tabs to gesture indexes: scale is 0, rotate is 1, and anything else, including
            // the aspect-ratio tab, is 2.
            if (id == R.id.state_scale) {
                updateGestureState(0);
            } else if (id == R.id.state_rotate) {
                updateGestureState(1);
            } else {
                // 宽高比状态默认支持双指缩放和旋转
                updateGestureState(2);
            }
        }
    }

    private void updateGestureState(int gestureStateIndex) {
        // Reads the mode for the index: 3 turns on both gestures, 1 only scaling, 2 only rotation,
        // and any other value neither. With the default array, index 0 gives 1, so scaling is on
        // and rotation off.
        cropImageView.setScaleEnabled(allowedGestures[gestureStateIndex] == 3 || allowedGestures[gestureStateIndex] == 1);
        cropImageView.setRotateEnabled(allowedGestures[gestureStateIndex] == 3 || allowedGestures[gestureStateIndex] == 2);
    }

    private void addClickableLayer() {
        // The layer is created once and fills the area below the toolbar; being clickable, it
        // takes touches until onLoadComplete releases them.
        if (clickableLayer == null) {
            clickableLayer = new View(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            clickableLayer.setLayoutParams(lp);
            clickableLayer.setClickable(true);
        }
        RelativeLayout root = findViewById(R.id.ucrop_photobox);
        root.addView(clickableLayer);
    }

    /**
     * Crops and saves the image, then returns the result or the error to the caller.
     */
    protected void onCropClicked() {

        // Blocks touches again so the crop cannot change while the bitmap is being saved.
        clickableLayer.setClickable(true);
        isCropping = true;

        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                // Reports the target aspect ratio that was set on the view, together with the
                // pixel size given by the crop callback.
                setCropResult(resultUri, cropImageView.getTargetAspectRatio(), imageWidth, imageHeight);
                finish();
            }

            @Override
            public void onCropFailure(@NonNull Throwable e) {
                setErrorResult(e);
                finish();
            }
        });
    }

    protected void setCropResult(Uri resultUri, float ratio, int imageWidth, int imageHeight) {
        // Uses the same extra keys that the launching Intent used for its options, so the caller
        // reads the result with those keys.
        setResult(RESULT_OK, new Intent()
                .putExtra("com.yalantis.ucrop.OutputUri", resultUri)
                .putExtra("com.yalantis.ucrop.CropAspectRatio", ratio)
                .putExtra("com.yalantis.ucrop.ImageWidth", imageWidth)
                .putExtra("com.yalantis.ucrop.ImageHeight", imageHeight)
        );
    }

    protected void setErrorResult(Throwable throwable) {
        // 96 is the crop error result code
        setResult(96, new Intent().putExtra("com.yalantis.ucrop.Error", throwable));
    }
}
