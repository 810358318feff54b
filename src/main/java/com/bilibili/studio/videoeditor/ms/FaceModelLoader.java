/*
 * Lazily created singleton that prepares the face-effect engine. It authenticates with a bundled
 * licence file, sets up the main face model and limits tracking to three faces, then sets up each
 * extra model listed in modelPaths. The main setup is the task given to h.a, and the sub-model
 * setups are started from the lambda passed to the chained a call, each in its own h.a call. Every
 * setup logs its start and finish with timestamps.
 */
package com.bilibili.studio.videoeditor.ms;

import android.content.Context;

import com.meicam.sdk.NvsFaceEffect2Init;

import bolts.h;

import tv.danmaku.android.log.BLog;

public class FaceModelLoader {

    private static FaceModelLoader instance;

    /**
     * Creates the instance on the first call, re-checking under the class lock.
     */
    public static FaceModelLoader getInstance() {
        if (instance == null) {
            synchronized (FaceModelLoader.class) {
                if (instance == null) {
                    instance = new FaceModelLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Indexed in step with modelTypes, so both arrays must keep the same length and order.
     */
    private static final String[] modelPaths = new String[]{
            "assets:/senseme/M_SenseME_CatFace_2.0.0.model",
            "assets:/senseme/M_SenseME_Avatar_Core_2.0.0.model",
            "assets:/senseme/M_SenseME_Face_Extra_5.6.0.model",
            "assets:/senseme/M_SenseME_Hand_5.4.0.model",
            "assets:/senseme/M_SenseME_Iris_1.11.1.model"
    };
    // model type passed with each entry of modelPaths; 8 is the cat face model
    private static final int[] modelTypes = new int[]{
            8,
            5,
            1,
            3,
            6,
    };

    public void loadModels(Context context) {
        // Authentication is called directly, before any model setup is handed to h.a.
        NvsFaceEffect2Init.authentification(context, "assets:/senseme/sense_me_bili_20190428.lic");
        h.a(() -> {
            BLog.d("SenseMeLoadManager", "setup model: time = " + System.currentTimeMillis());
            boolean result = NvsFaceEffect2Init.setupModeData("assets:/senseme/M_SenseME_Face_Video_5.3.3.model",
                    3);
            BLog.d("SenseMeLoadManager", "setup model finish: time = " + System.currentTimeMillis() +
                    "; result = " + result);
            // The face limit is set after the main model setup, whatever its result.
            NvsFaceEffect2Init.setMaxFaces(3);
            return null;
        }).a(() -> {
            for (int i = 0; i < modelPaths.length; i ++) {
                // Copied into an effectively final local so each lambda captures its own index.
                int finalI = i;
                h.a(() -> {
                    BLog.d("SenseMeLoadManager", "setup subModel: time = " + System.currentTimeMillis() +
                            "; index = " + finalI);
                    boolean subResult = NvsFaceEffect2Init.setupSubModeData(modelPaths[finalI], modelTypes[finalI]);
                    if (subResult) {
                        // The cat-face limit is set to 3 only when that model's setup returned
                        // true.
                        if (modelTypes[finalI] == 8) {
                            NvsFaceEffect2Init.setMaxCatFaces(3);
                        }
                    }
                    BLog.d("SenseMeLoadManager", "setup subModel finish: time = "
                            + System.currentTimeMillis() + "; result = " + subResult +
                            "; index = " + finalI);
                    return null;
                });
            }
            return null;
        }, task -> null);
    }
}
