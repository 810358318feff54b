package com.bilibili.bplus.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.bplus.imageeditor.view.BiliCropView;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/**
 * The image editor that a picked picture opens (activity://bplus/imageEditor/): it shows the
 * picture, its crop panel crops it to a picked ratio, and done writes the edited picture to its
 * output place and hands both lists back.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

    @Test
    public void theEditorOpensThePictureAndDoneWritesItCroppedToThePickedRatio() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File input = new File(app.getCacheDir(), "picked.png");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(input)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File output = new File(app.getCacheDir(), "edited.jpg");
        ArrayList<Uri> inputs = new ArrayList<>();
        inputs.add(Uri.fromFile(input));
        ArrayList<Uri> outputs = new ArrayList<>();
        outputs.add(Uri.fromFile(output));
        Bundle lists = new Bundle();
        lists.putParcelableArrayList("bili_image_editor_input_uri_list", inputs);
        lists.putParcelableArrayList("bili_image_editor_output_uri_list", outputs);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).withExtras(lists).withExtra("position", 0).open("activity://bplus/imageEditor/");
        Intent intent = shadowOf(host).getNextStartedActivity();
        ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, intent).setup().get();
        View root = editor.getWindow().getDecorView();
        BiliCropView preview = editor.findViewById(R.id.image_edit_view);
        layOut(root);
        showDecoded(preview, picture, root);
        // the picture as it is: cropped to its own bounds
        assertEquals(4f / 3f, preview.getCropImageView().getTargetAspectRatio(), 0.01f);

        editor.findViewById(R.id.image_edit_crop).performClick();
        layOut(root);
        shadowOf(Looper.getMainLooper()).idle();
        View panel = editor.getSupportFragmentManager().findFragmentById(R.id.image_edit_panel).getView();
        showDecoded(panel.findViewById(R.id.image_edit_view), picture, root);
        RecyclerView ratios = panel.findViewById(R.id.image_edit_size_type);
        layOut(root);
        // 1:1, the list's second ratio
        ratios.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        panel.findViewById(R.id.base_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, editor.findViewById(R.id.image_edit_panel).getVisibility());
        showDecoded(preview, picture, root);
        assertEquals(1f, preview.getCropImageView().getTargetAspectRatio(), 0.01f);

        editor.findViewById(R.id.image_edit_done).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(outputs, shadowOf(editor).getResultIntent().getParcelableArrayListExtra("bili_image_editor_output_uri_list"));
        Bitmap edited = BitmapFactory.decodeFile(output.getPath());
        assertEquals(edited.getWidth(), edited.getHeight());
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * The picture as the image pipeline hands it to the crop view once decoded (Fresco's decoder
     * needs a bitmap reuse that the host's graphics lack), then a frame drawn: the view fits it.
     */
    private static void showDecoded(BiliCropView view, Bitmap picture, View root) {
        view.getCropImageView().getHierarchy().setImage(new BitmapDrawable(view.getResources(), picture), 1f, true);
        // the window's visibility pass, which shows the view's drawable
        view.getCropImageView().onVisibilityAggregated(true);
        layOut(root);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
