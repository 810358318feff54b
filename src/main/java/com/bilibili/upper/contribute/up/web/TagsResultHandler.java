/*
 * Returns tag text from the web page to the screen that opened it. setResultTags puts the text
 * under the "tags" extra, sets RESULT_OK and finishes the held activity.
 */
package com.bilibili.upper.contribute.up.web;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import app.player.JsHost;

final class TagsResultHandler implements JsHost {
    private AppCompatActivity activity;

    public TagsResultHandler(@NonNull AppCompatActivity host) {
        this.activity = host;
    }

    public void setResultTags(String text) {
        Intent intent = new Intent();
        intent.putExtra("tags", text);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }

    @Override
    public void onPageReady() {
        // Clears the activity reference, so a setResultTags call after this throws
        // NullPointerException.
        activity = null;
    }

    @Override
    public boolean isAlive() {
        return activity == null || activity.isFinishing();
    }
}
