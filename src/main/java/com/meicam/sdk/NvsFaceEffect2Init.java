/*
 * Static entry points for a native face-effect engine. Every public method first calls
 * NvsUtils.checkFunctionInMainThread, then passes its arguments unchanged to a matching native
 * method and returns that method's result where there is one. Callers authenticate, load the main
 * model with setupModeData, add or drop sub models, cap how many faces are tracked, and end with
 * finish. The SUB_MODEL_TYPE values are sequential integers, while each DETECTION_FLAG value is a
 * distinct single bit, so flags combine with bitwise OR; face plus hand gives 0x03.
 */
package com.meicam.sdk;

import android.content.Context;

/**
 * FaceEffect V2 接口
 */
public class NvsFaceEffect2Init {

    /**
     * 支持 SUB_MODEL_TYPE_EXTRA_FACE_POINTS 额外特征点识别模型
     */
    public static final int SUB_MODEL_TYPE_EXTRA_FACE_POINTS = 1;
    /**
     * 支持 SUB_MODEL_TYPE_FACE_ATTRIBUTE 人脸属性相关模型数据
     */
    public static final int SUB_MODEL_TYPE_FACE_ATTRIBUTE = 2;
    /**
     * 支持 SUB_MODEL_TYPE_HAND 手势识别模型
     */
    public static final int SUB_MODEL_TYPE_HAND = 3;
    /**
     * 支持 SUB_MODEL_TYPE_BODY_FOURTEEN 人体14点识别模型
     */
    public static final int SUB_MODEL_TYPE_BODY_FOURTEEN = 4;
    /**
     * 支持 SUB_MODEL_TYPE_AVATAR_CORE 数字人核心模型数据
     */
    public static final int SUB_MODEL_TYPE_AVATAR_CORE = 5;
    /**
     * 支持 SUB_MODEL_TYPE_EYEBALL_CONTOUR 眼球轮廓识别模型
     */
    public static final int SUB_MODEL_TYPE_EYEBALL_CONTOUR = 6;
    /**
     * 支持 SUB_MODEL_TYPE_EYEBALL_CENTER 眼球中心点识别模型
     */
    public static final int SUB_MODEL_TYPE_EYEBALL_CENTER = 7;
    /**
     * 支持 SUB_MODEL_TYPE_CAT_FACE 宠物猫脸关键点识别模型
     */
    public static final int SUB_MODEL_TYPE_CAT_FACE = 8;

    /**
     * 启用人脸检测
     */
    public static final int DETECTION_FLAG_ENABLE_FACE_DETECT = 0x01;
    /**
     * 启用手势检测。
     */
    public static final int DETECTION_FLAG_ENABLE_HAND_DETECT = 0x02;
    /**
     * 启用分割检测。
     */
    public static final int DETECTION_FLAG_ENABLE_SEGMENT_DETECT = 0x04;
    /**
     * 启用人脸额外信息的检测
     */
    public static final int DETECTION_FLAG_ENABLE_FACE_EXTRA_DETECT = 0x08;
    /**
     * 启动眼球中心点检测
     */
    public static final int DETECTION_FLAG_ENABLE_EYEBALL_CENTER_DETECT = 0x10;
    /**
     * 启动眼球轮廓检测
     */
    public static final int DETECTION_FLAG_ENABLE_EYEBALL_CONTOUR_DETECT = 0x20;

    /**
     * 初始化人脸模块,只有鉴权通过才可以正常使用
     *
     * @param indentification 鉴权文件字符串
     * @return true 校验成功，false 校验失败
     */
    public static boolean authentification(Context context, String indentification) {
        NvsUtils.checkFunctionInMainThread();
        // Context and string go to native code exactly as passed; nothing on the Java side checks
        // them for null.
        return nativeAuthentification(context, indentification);
    }

    /**
     * Implemented in native code, and reached here only through the static wrapper above.
     */
    private static native boolean nativeAuthentification(Context context, String indentification);

    /**
     * 设置初始化模型目录
     */
    public static boolean setupModeData(String faceModelPath) {
        NvsUtils.checkFunctionInMainThread();
        // Behaves like the two-argument form with buildMode fixed at 1.
        return nativeFace2SetupModeData(faceModelPath, 1);
    }

    /**
     * 设置初始化模型目录 和 跟踪方式
     *
     * @param buildMode 人脸SDK构建参数
     */
    public static boolean setupModeData(String faceModelPath, int buildMode) {
        NvsUtils.checkFunctionInMainThread();
        // buildMode is passed through unchanged; this class defines no named constants for it.
        return nativeFace2SetupModeData(faceModelPath, buildMode);
    }

    private static native boolean nativeFace2SetupModeData(String faceModelPath, int buildMode);

    /**
     * 初始化需要的子模型
     *
     * @param subModelPath        子模型目录
     * @param subModeDataTypeBits 子模型参数
     */
    public static boolean setupSubModeData(String subModelPath, int subModeDataTypeBits) {
        NvsUtils.checkFunctionInMainThread();
        // The type value reaches native code as given, with no range check against the
        // SUB_MODEL_TYPE constants.
        return nativeFace2SetupSubModeData(subModelPath, subModeDataTypeBits);
    }

    private static native boolean nativeFace2SetupSubModeData(String subModelPath, int subModeDataTypeBits);

    /**
     * 删除子模型
     *
     * @param subModeDataTypeBits 删除子模型参数
     */
    public static boolean removeSubModeData(int subModeDataTypeBits) {
        NvsUtils.checkFunctionInMainThread();
        // Takes the same kind of type value as setupSubModeData and returns the native result
        // directly.
        return nativeFace2RemoveSubModeData(subModeDataTypeBits);
    }

    private static native boolean nativeFace2RemoveSubModeData(int subModeDataTypeBits);

    /**
     * 最大人脸数目
     */
    public static void setMaxFaces(int maxFaces)
    {
        NvsUtils.checkFunctionInMainThread();
        // Returns nothing, so the caller gets no signal if the count is rejected; no bound is
        // checked here, zero and negative values included.
        nativeSetMaxFaces(maxFaces);
    }


    /**
     * 最大宠物猫数目
     */
    public static void setMaxCatFaces(int maxCatFaces)
    {
        NvsUtils.checkFunctionInMainThread();
        // A limit separate from setMaxFaces, applied to cat faces, and also unchecked on the Java
        // side.
        nativeSetMaxCatFaces(maxCatFaces);
    }


    private static native void nativeSetMaxFaces(int maxFaces);
    private static native void nativeSetMaxCatFaces(int maxCatFaces);

    /**
     * 结束引擎,卸载算法模型
     */
    public static void finish() {
        NvsUtils.checkFunctionInMainThread();
        nativeFace2Finish();
    }

    private static native void nativeFace2Finish();
}
