/*
 * Default placeholder factory: each call inflates the default placeholder layout into the given
 * stub and binds an image and a text into it.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

public class DefaultPlaceHolderViewFactory implements PlaceHolderViewFactory {
    @Override
    public PlaceHolderView createPlaceHolderView(ViewStub viewStub) {
        return new DefaultPlaceHolderView(viewStub);
    }

    private static class DefaultPlaceHolderView extends PlaceHolderView {
        public DefaultPlaceHolderView(ViewStub viewStub) {
            super(viewStub);
        }

        @Override
        public void bindContent(Drawable drawable, CharSequence text, View.OnClickListener onClickListener) {
            //设置图片
            ImageView imageView = (ImageView) getView().findViewById(R.id.image);
            // A null drawable hides the image; otherwise the image is shown and made clickable
            // with the given listener.
            if (drawable == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setImageDrawable(drawable);
                imageView.setOnClickListener(onClickListener);
                imageView.setVisibility(View.VISIBLE);
            }

            //设置文本
            TextView textView = (TextView) getView().findViewById(R.id.text);
            // Null or empty text hides the label. The image and the text share one listener, so
            // tapping either one triggers it.
            if (TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setOnClickListener(onClickListener);
                textView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.bili_live_default_place_holder_view;
        }
    }
}
