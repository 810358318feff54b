/*
 * Lists the steps a splash view implements, which BaseSplashFragment calls in the order bindImage,
 * setupLogo, bindLabel, setupCountDown, setupClickListener. It also declares the host callbacks an
 * activity implements to receive dismiss and intent requests.
 */
package tv.danmaku.bili.ui.splash;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface SplashViewContract {

    void bindImage();

    void bindLabel();

    void setupLogo();

    void setupCountDown();

    void setupClickListener();

    interface SplashHost {

        void onSplashDismissed(@Nullable Splash clicked);

        void onSplashDismissedWithFlag(@Nullable Splash clicked, boolean skipAD);

        boolean onSplashIntent(@NonNull Intent intent);
    }
}
