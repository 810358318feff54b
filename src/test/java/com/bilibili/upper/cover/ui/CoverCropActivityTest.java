package com.bilibili.upper.cover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bilibili.upper.cover.editor.CoverEditorState;
import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;
import com.meicam.sdk.NvsTimelineCaption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import app.player.CaptionInputDialog;
import app.player.R;
import tv.danmaku.bili.AppStart;

/**
 * The cover editor's caption page: opened by the cover's caption button, it adds a caption on the
 * cover's timeline; a tap on the caption edits its text, and done keeps it in the editor's state, while cancel
 * drops what the page added.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverCropActivityTest {

    private static CoverCropActivity openCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        CoverEditorState.Accessor.getState().clear();
        File source = new File(app.getCacheDir(), "cover-source.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent ask = new Intent(app, CoverCropActivity.class)
                .putExtra("input_image_path", source.getPath())
                .putExtra("output_image_path", new File(app.getCacheDir(), "cover.png").getPath())
                .putExtra("aspectRatioX", 16)
                .putExtra("aspectRatioY", 10);
        CoverCropActivity cover = Robolectric.buildActivity(CoverCropActivity.class, ask).setup().get();
        View root = cover.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return cover;
    }

    @Test
    public void theCaptionPageWritesACaptionOnTheCover() throws Exception {
        CoverCropActivity cover = openCover();
        View root = cover.getWindow().getDecorView();
        cover.findViewById(R.id.tv_cover_caption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoverCaptionFragment page = cover.getCaptionFragment();
        assertNotNull(page);
        NvsTimelineCaption caption = cover.getTimeline().getFirstCaption();
        assertNotNull(caption);
        assertEquals(View.VISIBLE, cover.getCaptionRect().getVisibility());

        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        cover.showCaptionRect(caption);
        List<PointF> corners = caption.getBoundingRectangleVertices();
        PointF centre = cover.getLiveWindow().mapCanonicalToView(new PointF((corners.get(0).x + corners.get(2).x) / 2, (corners.get(0).y + corners.get(2).y) / 2));
        // The rect tells a tap by the wall clock (up within 200 ms of down): a first, cancelled touch loads its
        // gesture code, and the tap comes after the double-tap interval.
        long now = SystemClock.uptimeMillis();
        cover.getCaptionRect().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cover.getCaptionRect().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        Thread.sleep(600);
        cover.getCaptionRect().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
        cover.getCaptionRect().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        CaptionInputDialog input = (CaptionInputDialog) page.getChildFragmentManager().findFragmentByTag("InputDialog");
        assertNotNull(input);
        View dialog = input.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(com.bilibili.studio.videoeditor.EditorResources.IdRes2.captionEditText)).setText("Summer trip");
        dialog.findViewById(com.bilibili.studio.videoeditor.EditorResources.IdRes2.caption_input_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Summer trip", caption.getText());

        page.getView().findViewById(R.id.imv_bottom_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cover.getCaptionFragment());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.tv_cover_caption).getVisibility());
        List<CoverEditorCaptionInfo> kept = CoverEditorState.Accessor.getState().getEditorInfo().getCaptionEditorList();
        assertEquals(1, kept.size());
        assertEquals("Summer trip", kept.get(0).text);
        assertFalse(kept.get(0).isTempCaption);
    }

    @Test
    public void cancellingThePageDropsTheCaptionItAdded() throws Exception {
        CoverCropActivity cover = openCover();
        cover.findViewById(R.id.tv_cover_caption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(cover.getTimeline().getFirstCaption());

        cover.getCaptionFragment().getView().findViewById(R.id.imv_bottom_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cover.getCaptionFragment());
        assertNull(cover.getTimeline().getFirstCaption());
        assertEquals(View.GONE, cover.getCaptionRect().getVisibility());
        assertEquals(0, CoverEditorState.Accessor.getState().getEditorInfo().getCaptionEditorList().size());
    }
}
