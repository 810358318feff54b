/*
 * Carries an error message to and from an error fragment under the "error" key. It can build a
 * Bundle from its own message and fill the fragment from a Bundle or from a URI query parameter.
 * It also saves and restores the fragment's message across instance state, and it names the
 * fragment class and needs no login.
 */
package com.bilibili.music.app.ui.contribute;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Pager;

@Keep
public class ContributionErrorPager implements Pager<ContributionErrorFragment> {

    public static final String ERROR = "error";

    @Nullable
    public String error;

    public static void saveInstance(@NonNull ContributionErrorFragment f, @NonNull Bundle outState) {
        outState.putString(ERROR, f.errorMessage);
    }

    /**
     * A fresh instance is enough here because the Bundle bind reads only the bundle.
     */
    public static void restoreInstance(@NonNull ContributionErrorFragment f, @NonNull Bundle outState) {
        new ContributionErrorPager().bind(f, outState);
    }

    public ContributionErrorPager(@Nullable String error) {
        this.error = error;
    }

    public ContributionErrorPager() {
    }

    @Override
    public void bind(@NonNull ContributionErrorFragment f, @NonNull Bundle bundle) {
        f.errorMessage = bundle.getString(ERROR);
    }

    @Override
    public void bind(@NonNull ContributionErrorFragment f, @NonNull Uri uri) {
        // A missing query parameter keeps the fragment's current message, whereas the Bundle bind
        // writes null when the key is absent.
        String error = uri.getQueryParameter(ERROR);
        if(error != null) {
            f.errorMessage = error;
        }
    }

    @Override
    public Bundle getBundle() {
        final Bundle params = new Bundle();
        params.putString(ERROR, error);
        return params;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.contribute.ContributionErrorFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
