/*
 * Builds a Bundle holding a single "tag_text" string. setTagText, setText and addTag all overwrite
 * that one key, so the last call wins.
 */
package com.bilibili.lib.sharewrapper.basic;

import android.os.Bundle;

import org.jetbrains.annotations.NotNull;

public class TagBundleBuilder {

    private Bundle bundle = new Bundle();

    public TagBundleBuilder setTagText(@NotNull String text) {
        bundle.putString("tag_text", text);
        return this;
    }

    public TagBundleBuilder setText(@NotNull String text) {
        return setTagText(text);
    }

    public TagBundleBuilder addTag(@NotNull String text) {
        return setTagText(text);
    }

    /**
     * getBundle and build both return the same bundle instance the builder keeps writing into.
     */
    public Bundle getBundle() {
        return bundle;
    }

    public Bundle build() {
        return bundle;
    }
}
