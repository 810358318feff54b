/*
 * A dialog for reporting a live room: the user picks one of four preset reasons, or "other" with
 * free text, sees a screenshot, and confirms. The caller passes the screen mode, screenshot and
 * room id through setPlayerInfo. The chosen reason is kept as reportType, and only this value is
 * written to the saved state. On confirm the screenshot is saved to a cache file and uploaded in
 * the background. The returned image location, the room id and the reason are then sent as the
 * report, with a toast for success or failure. onClick itself keeps a single radio checked.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.bfs.BfsResponse;
import com.bilibili.bfs.BfsUploader;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class LiveReportDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "LiveReportDialog";

    private Bitmap screenshot;

    public EditText reportEdit;
    public ViewGroup radioGroup;
    public ImageView reportImage;
    public TextView inputNumView;
    public RadioButton selectedRadio;
    /**
     * Picks the sizing branch in adjustDialogSize; any mode other than the two vertical ones is
     * sized as landscape.
     */
    PlayerScreenMode screenMode = PlayerScreenMode.VERTICAL_THUMB;
    /**
     * 0 means nothing picked, 1 to 4 stand for radio_1 to radio_4, and 5 for radio_other, whose
     * text box then supplies the reason.
     */
    private int reportType;
    /**
     * Id of the last clicked radio; onStart shows the soft keyboard only when it is radio_other.
     */
    private int checkedId;
    private long roomId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores only the reason type; onViewCreated turns it back into a checked radio.
            reportType = savedInstanceState.getInt("reportType", 0);
        }
        LiveLog.logDebug(TAG, () -> "onCreate(), bundle is null:" + (savedInstanceState == null));
    }

    public void setPlayerInfo( PlayerScreenMode mode, Bitmap screenshot, long roomId ) {
        this.screenMode = mode;
        this.screenshot = screenshot;
        this.roomId = roomId;
        LiveLog.logInfo(TAG, () -> "setPlayerInfo, roomid:" + roomId + ",mode:" + mode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("reportType", reportType);
        LiveLog.logDebug(TAG, () -> "onSaveInstanceState()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_live_fragment_report_liveroom_dialog, container, false);
    }

    private void bindViews(View parent) {
        reportEdit = (EditText) parent.findViewById(R.id.edit);
        radioGroup = (ViewGroup) parent.findViewById(R.id.radio_group);
        reportImage = (ImageView) parent.findViewById(R.id.image_report);
        inputNumView = (TextView) parent.findViewById(R.id.input_num);

        parent.findViewById(R.id.radio_1).setOnClickListener(this);
        parent.findViewById(R.id.radio_2).setOnClickListener(this);
        parent.findViewById(R.id.radio_3).setOnClickListener(this);
        parent.findViewById(R.id.radio_4).setOnClickListener(this);
        parent.findViewById(R.id.radio_other).setOnClickListener(this);
        // Confirm and cancel share one listener, which tells them apart by view id.
        parent.findViewById(R.id.confirm).setOnClickListener(confirmClickListener);
        parent.findViewById(R.id.cancel).setOnClickListener(confirmClickListener);
    }

    @Override
    public void onStart() {
        LiveLog.logDebug(TAG, () -> "onStart()");
        final Dialog dialog = getDialog();
        final int maxWidth = 1080;
        if (dialog != null && getView() != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
            // Screens up to 1080 px wide get 7/8 of their width, so 1080 gives 945; wider screens
            // are capped at 1080.
            params.width = dm.widthPixels <= maxWidth ? dm.widthPixels * 7/8 : maxWidth;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The content is measured at the exact window width before the attributes are applied.
            getView().measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            window.setAttributes(params);
        }
        // Runs after the width above and calls setLayout, so its width is the one left on the
        // window.
        adjustDialogSize();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(
                    checkedId == R.id.radio_other ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            // On these API levels the first radio is checked and at once unchecked, which leaves
            // it off.
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_1);
            radioButton.setChecked(true);
            radioButton.setChecked(false);
        }
        super.onStart();
    }

    private void adjustDialogSize() {
        if (getDialog() != null && getView() != null) {
            Activity activity = getActivity();
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // For a 1080x1920 display the long side is 1920 and the short side 1080, in either
            // orientation.
            int longSide = (dm.widthPixels < dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
            int shortSide = (dm.widthPixels > dm.heightPixels) ? dm.heightPixels : dm.widthPixels;
            if (screenMode == PlayerScreenMode.VERTICAL_THUMB || screenMode == PlayerScreenMode.VERTICAL_FULLSCREEN) {

                // In vertical modes the image is half the short side and centered, and the window
                // is 0.85 of the short side: 540 and 918 for 1080x1920.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (shortSide * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);
                imgParams.gravity = Gravity.CENTER;
                reportImage.setLayoutParams(imgParams);
                getDialog().getWindow().setLayout((int) (shortSide * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                reportImage.setLayoutParams(params);
                // In other modes the image fills the width and the window takes half the long
                // side, 960 for 1920x1080.
                getDialog().getWindow().setLayout((int) (longSide * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LiveLog.logDebug(TAG, () -> "onViewCreated(), bundle is null:" + (savedInstanceState == null));
        bindViews(view);
        // The text box stays disabled and gray until "other" is picked.
        reportEdit.setEnabled(false);
        ThemeUtils.tintDrawable(reportEdit.getBackground(), getResources().getColor(R.color.gray_dark));
        reportEdit.setPadding(0, 0, (int) DensityUtils3.dpToPx(AppHolder.getApplication(), 48.0F), 0);
        reportEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over 25, so 7 characters give "7/25".
                String numText = String.valueOf(s.length()) + "/25";
                inputNumView.setText(numText);
            }
        });
        reportImage.setImageBitmap(screenshot);
        if (reportType != 0) {
            int[] radioIds = {R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_other};
            // Replays the saved choice through onClick, which sets the matching text box state
            // again; reportType 3 selects radioIds[2], which is radio_3.
            onClick(view.findViewById(radioIds[reportType - 1]));
        }
    }

    @Override
    public void onDestroyView() {
        LiveLog.logDebug(TAG, () -> "onDestroyView()");
        super.onDestroyView();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.confirm) {
                // By Java precedence this reads "a preset reason 1 to 4 is chosen, or the text box
                // is not empty". So "other" with no text, or no choice with an empty box, shows
                // the toast instead.
                if (reportType != 0 && reportType != 5 || !TextUtils.isEmpty(reportEdit.getText())) {
                    // The upload is handed off and the dialog dismissed at once, so the upload
                    // callbacks check whether the fragment is detached before they show anything.
                    HandlerFactory.post(2, () -> uploadImage());
                    dismiss();
                } else {
                    ToastHelper.showShort(getActivity(), R.string.post_detail_report_without_reason);
                }
            }else if(viewId == R.id.cancel){
                // Cancel clears any typed text before closing.
                reportEdit.setText("");
                dismiss();
            }
            LiveLog.logDebug(TAG, () -> "onConfirmClickListener(), isConfirm:" + (viewId == R.id.confirm));
        }
    };

    private void uploadImage() {
        LiveLog.logDebug(TAG, () -> "executeImageUpload start()");
        Context context = getContext();
        // Nothing is uploaded without a screenshot, or once the fragment no longer has a context.
        if (screenshot == null || context == null) {
            return;
        }
        File imgCacheFile = BitmapUtil.saveBitmapToCache(context, screenshot, 1048576);
        // Read into a local before the upload starts, so the report sends the reason as it stood
        // here, not as it stands when the response arrives.
        final String reportReason = getReportReason();
        if (imgCacheFile != null) {
            try {
                // Uploads the cache file into the room_report directory; the access key comes from
                // a lambda that reads the current account's key.
                BfsUploader.upload(BfsUploader.newUploadBuilder("live")
                        .setDir("room_report").setImageFile(imgCacheFile, "multipart/form-data")
                        .setAccessKeySupplier(() -> BiliAccount.getInstance(AppHolder.getApplication()).getAccessKey()).build())
                        .enqueue(new retrofit2.Callback<BfsResponse>() {
                            @Override
                            public void onResponse(retrofit2.Call<BfsResponse> call, retrofit2.Response<BfsResponse> response) {
                                // A detached fragment or a failed HTTP status ends here with no
                                // toast.
                                if (isViewDetached() || !response.isSuccessful()) {
                                    return;
                                }

                                BfsResponse body = response.body();
                                // An empty location means the upload gave no image address, so the
                                // code and message from the response are logged and shown instead
                                // of sending the report.
                                if (TextUtils.isEmpty(body.location)) {
                                    LiveLog.logError(TAG, () -> "bfs response , error code : " + body.code + "; message : " + body.message);
                                    ToastHelper.showShort(AppHolder.getApplication(), AppHolder.getApplication().getString(R.string.report_failed) + "," + body.message);
                                } else {
                                    // Second step: the uploaded image location, the room id and
                                    // the reason are sent as the report.
                                    LiveApiClient.getInstance().liveRoomReport(roomId, body.location, reportReason,
                                            new ApiCallback<List<Void>>() {
                                                @Override
                                                public void onDataSuccess(@Nullable List<Void> data) {
                                                    LiveLog.logDebug(TAG, () -> "upload live report success");
                                                    ToastHelper.showShort(AppHolder.getApplication(), R.string.report_success);
                                                }

                                                @Override
                                                public void onError(Throwable t) {
                                                    if (t instanceof BiliApiException) {
                                                        LiveLog.logError(TAG, t, () -> "upload live report failed, code:" + ((BiliApiException) t).mCode + "; message:" + t.getMessage());
                                                    } else {
                                                        LiveLog.logError(TAG, t, () -> "upload live report failed, message:" + t.getMessage());
                                                    }
                                                    ToastHelper.showShort(AppHolder.getApplication(), AppHolder.getApplication().getString(R.string.report_failed) + "," + t.getMessage());
                                                }

                                                @Override
                                                public boolean isCancel() {
                                                    // Reports the fragment's detached state to the API
                                                    // callback.
                                                    return isDetached();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onFailure(retrofit2.Call<BfsResponse> call, Throwable t) {
                                LiveLog.logError(TAG, t, () -> "report onFailure");
                                if (!isViewDetached()) {
                                    ToastHelper.showShort(AppHolder.getApplication(), AppHolder.getApplication().getString(R.string.report_failed) + "," + t.getMessage());
                                }
                            }

                            private boolean isViewDetached() {
                                return isDetached();
                            }

                        });
            } catch (FileNotFoundException e) {
                // A missing file is only logged; the user gets no toast in this case.
                LiveLog.logError(TAG, e, () -> "FileNotFoundException error");
            }
        } else {
            // Saving the screenshot to the cache gave no file, so the upload never starts.
            ToastHelper.showShort(AppHolder.getApplication(), R.string.live_resolve_image_path_failed);
        }
    }

    @Override
    public void onClick(View view) {
        // Reached from the radio clicks and from onViewCreated when restoring; the cast below
        // takes the view to be a RadioButton.
        checkedId = view.getId();
        // Unchecks the previous radio when a different one is clicked, so at most one stays
        // checked.
        if (selectedRadio != null && selectedRadio.getId() != checkedId) {
            selectedRadio.setChecked(false);
        }
        selectedRadio = (RadioButton) view;
        selectedRadio.setChecked(true);

        if (checkedId == R.id.radio_1) {
            reportType = 1;
        } else if (checkedId == R.id.radio_2) {
            reportType = 2;
        } else if (checkedId == R.id.radio_3) {
            reportType = 3;
        } else if (checkedId == R.id.radio_4) {
            reportType = 4;
        } else {
            // Any id other than radio_1 to radio_4, radio_other included, counts as type 5.
            reportType = 5;
        }

        // Only type 5 enables the text box and tints it with the theme color; the other types
        // disable it and tint it gray, and any typed text stays in it.
        if (reportType != 5) {
            reportEdit.setEnabled(false);
            ThemeUtils.tintDrawable(reportEdit.getBackground(), getResources().getColor(R.color.gray_dark));
        } else {
            reportEdit.setEnabled(true);
            ThemeUtils.tintDrawableRes(view.getContext(), reportEdit.getBackground(), R.color.theme_color_secondary);
        }
        LiveLog.logDebug(TAG, ()-> "onClicked, view is:" + view);
    }

    public String getReportReason() {
        if (reportType == 5) {
            return reportEdit.getText().toString();
        } else {
            RadioButton rb = selectedRadio;
            // An empty string when no radio has been selected.
            return rb == null ? "" : rb.getText().toString();
        }
    }
}
