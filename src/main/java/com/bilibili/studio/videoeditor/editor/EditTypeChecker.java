/*
 * Recognizes edit type 1, the value startEditFromFile sends, as video.
 */
package com.bilibili.studio.videoeditor.editor;

public class EditTypeChecker {

    public static boolean isVideoType(int editType) {
        return editType == 1;
    }
}
