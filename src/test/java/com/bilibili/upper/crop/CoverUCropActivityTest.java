package com.bilibili.upper.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import tv.danmaku.bili.AppStart;

/**
 * The cover's crop screen, asked as uCrop is asked (its intent extras): it shows the crop's size against the
 * suggested one and hands back the cropped cover; without a destination it ends with uCrop's error result.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverUCropActivityTest {

    @Test
    public void cropsTheCoverToItsRatioAndHandsItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File source = new File(app.getCacheDir(), "frame.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File cover = new File(app.getCacheDir(), "cover.jpg");
        Intent ask = new Intent(app, CoverUCropActivity.class)
                .putExtra("com.yalantis.ucrop.InputUri", Uri.fromFile(source))
                .putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cover))
                .putExtra("com.yalantis.ucrop.AspectRatioX", 16f)
                .putExtra("com.yalantis.ucrop.AspectRatioY", 10f);

        CoverUCropActivity crop = Robolectric.buildActivity(CoverUCropActivity.class, ask).setup().get();
        View root = crop.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        CoverUCropView cropView = crop.findViewById(common.R.id.ucrop);
        assertEquals("Crop size: 1600*1000", cropView.getCurrentPixelTextView().getText().toString());

        crop.findViewById(common.R.id.tv_complete).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        assertEquals(Uri.fromFile(cover), result.getParcelableExtra("com.yalantis.ucrop.OutputUri"));
        assertEquals(1600, result.getIntExtra("com.yalantis.ucrop.ImageWidth", 0));
        assertEquals(1000, result.getIntExtra("com.yalantis.ucrop.ImageHeight", 0));
        assertEquals(1.6f, result.getFloatExtra("com.yalantis.ucrop.CropAspectRatio", 0), 0.001f);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), saved);
        assertEquals(1600, saved.outWidth);
        assertEquals(1000, saved.outHeight);
    }

    @Test
    public void withoutADestinationItEndsWithTheCropError() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Intent ask = new Intent(app, CoverUCropActivity.class)
                .putExtra("com.yalantis.ucrop.InputUri", Uri.fromFile(new File(app.getCacheDir(), "frame.png")));
        CoverUCropActivity crop = Robolectric.buildActivity(CoverUCropActivity.class, ask).create().get();
        assertTrue(crop.isFinishing());
        assertEquals(96, shadowOf(crop).getResultCode());
        assertTrue(shadowOf(crop).getResultIntent().getSerializableExtra("com.yalantis.ucrop.Error") instanceof NullPointerException);
    }
}
