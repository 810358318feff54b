/*
 * Process-wide holder of the current caller name and source type, created lazily under the class
 * lock. VideoEditManager writes the caller when it launches the editor or capture, and capture
 * also sets the source type to 2.
 */
package com.bilibili.studio.videoeditor;

public class EditCaller {

    private String caller = "undefined";
    private int sourceType = 0;

    private static volatile EditCaller instance;

    public static synchronized EditCaller getInstance() {
        if (instance == null) {
            instance = new EditCaller();
        }
        return instance;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    private EditCaller() {
    }
}
