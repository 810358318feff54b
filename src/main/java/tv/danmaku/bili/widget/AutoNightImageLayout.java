package tv.danmaku.bili.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.Tintable;

import tv.danmaku.bili.R;

/**
 * An image (a VIP label, a badge) that the night theme dims: the shade colour is transparent by
 * day and dark at night, and is laid over the image.
 */
public class AutoNightImageLayout extends FrameLayout implements Tintable {
    private final StaticImageView imageView;

    public AutoNightImageLayout(Context context) {
        this(context, null);
    }

    public AutoNightImageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNightImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageView = new StaticImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tint();
    }

    public StaticImageView getImageView() {
        return imageView;
    }

    @Override
    public void tint() {
        setForeground(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.auto_night_image_shade)));
    }
}
