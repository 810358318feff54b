/*
 * An image viewer that extends ImagesViewerActivity with three more intent extras, isDetail, docId
 * and pageSource, and reports clicks on the original image and on save. createIntent fills the
 * base extras plus these three, and onCreate reads them back into fields. The two click overrides
 * run the base action first and report only when isDetail is true.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;

import app.player.PaintingReporter;

import com.bilibili.bplus.imageviewer.ImageInfo;
import com.bilibili.bplus.imageviewer.ImagesViewerActivity;

import java.util.ArrayList;

public class PaintingImagesViewerActivity extends ImagesViewerActivity {

    private boolean isDetail;
    private long docId;
    private String pageSource;

    /**
     * Builds an explicit intent for this activity; fillIntentExtras fills all the extras.
     */
    public static Intent createIntent(Context context,
                                      ArrayList<ImageInfo> images,
                                      int imageStart,
                                      ArrayList<RectF> originRectsCropped,
                                      int rectStart
            , boolean canDownload, boolean isDetail, long docId, String pageSource) {
        Intent intent = new Intent(context, PaintingImagesViewerActivity.class);
        return fillIntentExtras(intent, images, imageStart, originRectsCropped, rectStart, canDownload, isDetail, docId, pageSource);
    }

    /**
     * The last three keys must match those read in setupOrientation; a mismatch yields the
     * defaults false, 0 and null.
     */
    protected static Intent fillIntentExtras(Intent intent,
                                             ArrayList<ImageInfo> images,
                                             int imageStart,
                                             ArrayList<RectF> originRectsCropped,
                                             int rectStart
            , boolean canDownload,
                                             boolean isDetail, long docId, String pageSource
    ) {
        intent.putParcelableArrayListExtra("images", images);
        intent.putExtra("image_start", imageStart);
        intent.putParcelableArrayListExtra("origin_rects_cropped", originRectsCropped);
        intent.putExtra("rect_start", rectStart);
        intent.putExtra("can_download", canDownload);
        intent.putExtra("isDetail", isDetail);
        intent.putExtra("docId", docId);
        intent.putExtra("pageSource", pageSource);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the three fields are still unset while the base class sets
        // itself up.
        setupOrientation();
    }


    /**
     * Copies the three extras into fields; missing extras leave false, 0 and null.
     */
    private void setupOrientation() {
        Intent intent = getIntent();
        if(intent!=null){
            isDetail = intent.getBooleanExtra("isDetail",false);
            docId = intent.getLongExtra("docId",0);
            pageSource = intent.getStringExtra("pageSource");
        }
    }

    @Override
    protected void onOriginClick() {
        // The base action runs before the report, so reporting never delays it.
        super.onOriginClick();
        saveImageToGallery("ywh_card_original_pic_click");
    }

    @Override
    protected void saveImage() {
        super.saveImage();
        saveImageToGallery("ywh_card_save_click");
    }

    @Override
    protected ImageInfo getCurrentImageInfo() {
        return super.getCurrentImageInfo();
    }


    /**
     * Reports the given event with docId and pageSource, and only when isDetail is true; it saves
     * nothing itself.
     */
    private void saveImageToGallery(String event) {
        if(isDetail){
            PaintingReporter.reportDetailEvent(event,docId,pageSource);
        }
    }

}
