package tv.danmaku.bili.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingImageViewTest {

    @Test
    public void loadingThenFailureShowsTheRetryTipAndFinishingHidesTheView() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout page = new FrameLayout(context);
        LoadingImageView loading = LoadingImageView.create(page);

        loading.startLoading();
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(context.getString(R.string.loading_image_view_loading), tips(loading));

        loading.showError();
        assertEquals(context.getString(R.string.loading_image_view_error), tips(loading));

        loading.stopLoading();
        assertEquals(View.GONE, loading.getVisibility());
    }

    private static String tips(LoadingImageView view) {
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }
}
