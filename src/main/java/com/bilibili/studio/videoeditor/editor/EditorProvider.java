/*
 * Process-wide holder for two filter providers built from one application context. init must run
 * before getInstance, which otherwise throws NullPointerException; calling init again replaces the
 * instance and both providers.
 */
package com.bilibili.studio.videoeditor.editor;

import android.content.Context;

import app.player.EditFxFilterDefaultProvider;
import app.player.EditFxFilterItemProvider;

public class EditorProvider {
    private static EditorProvider sProvider;

    private EditFxFilterDefaultProvider secondaryHelper;
    private EditFxFilterItemProvider primaryHelper ;

    private EditorProvider(Context applicationContext) {
        // Both helpers are created once here, so the getters return the same objects until init
        // runs again.
        this.primaryHelper = new EditFxFilterItemProvider(applicationContext);
        this.secondaryHelper = new EditFxFilterDefaultProvider(applicationContext);
    }

    public static void init(Context applicationContext){
        sProvider = new EditorProvider(applicationContext);
    }

    public static EditorProvider getInstance(){
        if(sProvider == null){
            throw new NullPointerException(" init provider first ");
        }
        return sProvider;
    }

    /**
     * Returns the EditFxFilterDefaultProvider, typed as EditFxFilterItemProvider.
     */
    public EditFxFilterItemProvider getSecondaryHelper() {
        return secondaryHelper;
    }

    public EditFxFilterItemProvider getPrimaryHelper() {
        return primaryHelper;
    }
}
