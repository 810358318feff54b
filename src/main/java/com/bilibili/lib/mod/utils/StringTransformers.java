/*
 * Defines a context-aware string transformer whose result may be null, plus an identity
 * implementation that returns the input string unchanged and ignores the context.
 */
package com.bilibili.lib.mod.utils;

import android.content.Context;
import android.support.annotation.Nullable;

public class StringTransformers {
    public interface StringTransformer {
        @Nullable
        String transform(Context context, String originString);
    }

    public static class IdentityStringTransformer implements StringTransformer {
        @Nullable
        @Override
        public String transform(Context context, String originString) {
            return originString;
        }
    }
}
