/*
 * Builds a plain Button for a ViewBean and takes its label from the bean's button description.
 * Size changes are ignored.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bilibili.ad.dynamiclayout.v2.bean.ButtonViewBean;
import com.bilibili.ad.dynamiclayout.v2.bean.ViewBean;

/**
 * 创建Button
 */

public class ButtonViewFactory implements ViewCreator {

    @Override
    public View createView(@NonNull Context context, @NonNull ViewGroup parent, @NonNull ViewBean bean) {
        Button button = new Button(context);
        ButtonViewBean buttonViewBean = bean.getButton();
        // When the bean has no button data, the Button is returned with no text instead of
        // failing.
        if (buttonViewBean != null) {
            button.setText(buttonViewBean.getContent());
        }
        return button;
    }

    @Override
    public void onSizeChanged(@NonNull ViewBean bean, int w, int h) {

    }
}
