package com.bilibili.bplus.imageeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.player.CropState;
import app.player.ImageEditFragment;
import app.player.ImageEditFragment2;
import app.player.ImageUtils;
import app.player.OnTextEventListener;
import app.player.TextEditFragment;
import app.player.TextEditorHelper;

import com.bilibili.bplus.imageeditor.view.BiliCropView;

import java.util.ArrayList;

/**
 * The image editor (activity://bplus/imageEditor/): shows the picked image ("position" of the
 * input list "bili_image_editor_input_uri_list") and opens its panels over it: crop and ratio
 * (ImageEditFragment2) and text boxes (TextEditFragment), which edit one CropState. Done writes
 * the edited image, as shown, to its place in the output list ("bili_image_editor_output_uri_list")
 * and returns both lists; an image left unedited gets no output file, so the caller keeps the
 * original.
 */
public class ImageEditorActivity extends AppCompatActivity implements OnTextEventListener {
    static final String KEY_INPUT_LIST = "bili_image_editor_input_uri_list";
    static final String KEY_OUTPUT_LIST = "bili_image_editor_output_uri_list";

    private ArrayList<Uri> inputList;
    private ArrayList<Uri> outputList;
    private CropState cropState;
    private BiliCropView preview;
    private View panelContainer;
    private ImageEditFragment panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        inputList = intent.getParcelableArrayListExtra(KEY_INPUT_LIST);
        outputList = intent.getParcelableArrayListExtra(KEY_OUTPUT_LIST);
        int position = intent.getIntExtra("position", 0);
        if (inputList == null || outputList == null || position < 0 || position >= inputList.size()
                || position >= outputList.size()) {
            finish();
            return;
        }
        setContentView(R.layout.image_edit_activity);
        preview = findViewById(R.id.image_edit_view);
        panelContainer = findViewById(R.id.image_edit_panel);
        cropState = new CropState(position, inputList.get(position), outputList.get(position));
        preview.setCropMode(false);
        showState();
        ((TextView) findViewById(R.id.image_edit_index)).setText(
                getString(R.string.image_edit_index_format, position + 1, inputList.size()));
        findViewById(R.id.image_edit_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.image_edit_done).setOnClickListener(v -> saveAndFinish());
        findViewById(R.id.image_edit_crop).setOnClickListener(v -> openPanel(new ImageEditFragment2()));
        findViewById(R.id.image_edit_text).setOnClickListener(v -> openPanel(new TextEditFragment()));
    }

    private void showState() {
        TextEditorHelper.loadStateIntoView(preview, cropState, getLayoutInflater(), 0);
        preview.setInitialized();
    }

    /** The panel covers the screen; it starts from the preview's place and matrix. */
    private void openPanel(ImageEditFragment fragment) {
        if (panel != null) {
            return;
        }
        Rect previewRect = new Rect();
        preview.getGlobalVisibleRect(previewRect);
        Rect panelRect = new Rect();
        panelContainer.getGlobalVisibleRect(panelRect);
        Bundle args = new Bundle();
        args.putParcelable("key_container_rect", previewRect);
        args.putParcelable("key_fragment_rect", panelRect);
        fragment.setArguments(args);
        fragment.setEditCallback(this);
        fragment.setCropInfo(cropState, preview.getOutMatrix());
        panel = fragment;
        panelContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(R.id.image_edit_panel, fragment).commitNow();
    }

    private void closePanel() {
        if (panel == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
        panel = null;
        panelContainer.setVisibility(View.GONE);
        showState();
    }

    @Override
    public void onEditResult(String panel, int result) {
        // the panel has written a confirmed edit into cropState; it is shown once the panel closes
    }

    @Override
    public void onEditFinish(String panel, int result) {
        closePanel();
    }

    @Override
    public void onPanelClosed(String panel, int result) {
        closePanel();
    }

    @Override
    public void onBackPressed() {
        if (panel != null) {
            closePanel();
        } else {
            super.onBackPressed();
        }
    }

    private void saveAndFinish() {
        if (preview.canSave()) {
            Bitmap shown = ImageUtils.getViewBitmap(preview);
            if (shown != null) {
                ImageUtils.saveBitmap(ImageUtils.cropBitmap(shown, preview.getOverlayView()),
                        outputList.get(cropState.getIndex()));
            }
            preview.setDrawingCacheEnabled(false);
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_INPUT_LIST, inputList);
        data.putParcelableArrayListExtra(KEY_OUTPUT_LIST, outputList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
