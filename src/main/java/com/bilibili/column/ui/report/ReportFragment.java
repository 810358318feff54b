package com.bilibili.column.ui.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.player.ColumnResources;
import app.player.ColumnRouter;
import app.player.ServiceLocator;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.column.api.response.ColumnUploadImage;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;
import com.bilibili.okretro.GeneralResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.player.BoxingPicker;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * An article's report (action://article/report/column-report-fragment, argument "column_report_cId"):
 * a reason, an optional description and up to five pictures (the ImageEditorFragment grid, whose picker
 * answers here); the pictures are uploaded first, then the report is sent with their addresses.
 */
public class ReportFragment extends BaseFragment {
    private static final int MAX_IMAGES = 5;
    private static final int REQUEST_CODE_PHOTO_PICKER = 1;

    private long cvId;
    private RadioGroup reasonGroup;
    private EditText descInput;
    private ImageEditorFragment imageEditor;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            cvId = args.getLong("column_report_cId");
        }
        getActivity().setTitle(ColumnResources.StringRes2.column_report_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ColumnResources.LayoutRes2.bili_column_fragment_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        reasonGroup = (RadioGroup) view.findViewById(ColumnResources.IdRes2.column_report_reasons);
        descInput = (EditText) view.findViewById(ColumnResources.IdRes2.edit);
        String[] reasons = getResources().getStringArray(ColumnResources.ArrayRes2.column_report_reasons);
        for (int i = 0; i < reasons.length; i++) {
            RadioButton button = new RadioButton(view.getContext());
            button.setId(View.generateViewId());
            button.setTag(i + 1);
            button.setText(reasons[i]);
            reasonGroup.addView(button);
        }
        imageEditor = ImageEditorFragment.findByTag(getChildFragmentManager());
        if (imageEditor == null) {
            imageEditor = new ImageEditorFragment();
            imageEditor.setArguments(ImageEditorFragment.createArguments(3, MAX_IMAGES, true));
            imageEditor.attachTo(ColumnResources.IdRes2.column_report_images, getChildFragmentManager().beginTransaction());
        }
        imageEditor.setEditorListener(this);
        view.findViewById(ColumnResources.IdRes2.submit).setOnClickListener(v -> submit());
    }

    /** The picker's answer to the grid's add slot: the picked pictures replace the grid's. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PHOTO_PICKER && resultCode == Activity.RESULT_OK) {
            List<ImageMedia> images = new ArrayList<>();
            List<BaseMedia> result = BoxingPicker.getResult(data);
            if (result != null) {
                for (BaseMedia media : result) {
                    if (media instanceof ImageMedia) {
                        images.add((ImageMedia) media);
                    }
                }
            }
            imageEditor.setImages(images);
        }
    }

    private void submit() {
        final Context context = getActivity();
        View checked = reasonGroup.findViewById(reasonGroup.getCheckedRadioButtonId());
        if (checked == null) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.column_report_choose_reason);
            return;
        }
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (TextUtils.isEmpty(accessKey)) {
            ColumnRouter.openLogin(context, ColumnRouter.requestCode);
            return;
        }
        final int reasonId = (Integer) checked.getTag();
        final String desc = descInput.getText().toString().trim();
        final List<ImageMedia> images = new ArrayList<>(imageEditor.getSelectedImages());
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(ColumnResources.StringRes2.handle_loading));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        Task.callInBackground(() -> {
            ColumnApiService service = ServiceLocator.getService(ColumnApiService.class);
            StringBuilder urls = new StringBuilder();
            for (ImageMedia image : images) {
                File file = new File(image.getPath());
                MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file));
                Response<GeneralResponse<ColumnUploadImage>> uploaded = service.uploadImage(accessKey, part).execute();
                GeneralResponse<ColumnUploadImage> body = uploaded.body();
                if (body == null || body.code != 0 || body.data == null) {
                    throw new IllegalStateException("upload failed: " + file.getName());
                }
                urls.append(urls.length() > 0 ? "," : "").append(body.data.url);
            }
            GeneralResponse<Void> sent = service.complain(accessKey, cvId, reasonId, desc, urls.toString()).execute().body();
            if (sent == null || sent.code != 0) {
                throw new IllegalStateException(sent == null ? "no answer" : sent.message);
            }
            return null;
        }).continueWith((Continuation<Object, Void>) task -> {
            if (getActivity() == null) {
                return null;
            }
            progressDialog.dismiss();
            if (task.isFaulted()) {
                ToastHelper.showShort(getActivity(), ColumnResources.StringRes2.column_report_failed);
            } else {
                ToastHelper.showShort(getActivity(), ColumnResources.StringRes2.column_report_success);
                getActivity().finish();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Opens the report screen with the route's extras as its arguments. */
    public static final class ReportRouteAction implements Action<Void> {
        @Override
        public Void act(RouteRequest2 request) {
            Context context = request.context;
            Intent intent = StubSingleFragmentWithToolbarActivity.createIntent(context, ReportFragment.class, request.extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return null;
        }
    }
}
