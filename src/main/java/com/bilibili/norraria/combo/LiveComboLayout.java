/*
 * LinearLayout that holds three combo item slots. The ComboType attributes pick the item class:
 * ComboItemView2 when isLottiePay is true (the default), otherwise ComboPropItemView with the
 * isPort flag. updateItem binds a model into an existing slot. insertItem adds a new item and
 * dismisses the one it pushes along. When an item reports removal, a new invisible item takes its
 * place and the ItemRemovedListener gets the index.
 */
package com.bilibili.norraria.combo;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.player.ResourceIds5;

public class LiveComboLayout extends LinearLayout implements ComboItemView.ComboRemoveListener {
    private ComboItemView.ComboClickListener comboClickListener;
    private boolean lottiePay;
    private boolean portrait;
    private ItemRemovedListener removeListener;

    public interface ItemRemovedListener {
        void onItemRemoved(int position);
    }

    public LiveComboLayout(Context context) {
        this(context, null);
    }

    public LiveComboLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveComboLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.lottiePay = true;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds5.Styleable.ComboType);
        this.lottiePay = typedArray.getBoolean(ResourceIds5.Styleable.ComboType_isLottiePay, true);
        this.portrait = typedArray.getBoolean(ResourceIds5.Styleable.ComboType_isPort, true);
        typedArray.recycle();
        initItems();
    }

    private void initItems() {
        for (int i = 0; i < 3; i++) {
            ComboItemView item = getComboItemView();
            item.setOnRemoveListener(this);
            // INVISIBLE keeps the slot's layout space.
            item.setVisibility(View.INVISIBLE);
            addView(item);
        }
    }

    @UiThread
    public void updateItem(int index, ComboModel model, boolean isLast) {
        if (getChildCount() > index && model != null && (getChildAt(index) instanceof ComboItemView)) {
            ComboItemView comboItem = (ComboItemView) getChildAt(index);
            if (!comboItem.hasClickListener()) {
                comboItem.setOnComboViewClickListener(this.comboClickListener);
            }
            comboItem.bind(model);
            if (isLast) {
                moveSecondItemToEnd();
            }
        }
    }

    @UiThread
    public void insertItem(ComboModel model, int position, boolean needMove) {
        if (getChildCount() >= 3) {
            ComboItemView comboItem = getComboItemView();
            comboItem.setOnRemoveListener(this);
            comboItem.setOnComboViewClickListener(this.comboClickListener);
            addView(comboItem, position);
            View dismissingView = getChildAt(position + 1);
            if (dismissingView != null && (dismissingView instanceof ComboItemView)) {
                ((ComboItemView) dismissingView).dismiss();
            }
            comboItem.update(model);
            if (needMove) {
                moveSecondItemToEnd();
            }
        }
    }

    @UiThread
    public void moveSecondItemToEnd() {
        View secondView = getChildAt(1);
        removeView(secondView);
        addView(secondView, 2);
    }

    private ComboItemView getComboItemView() {
        return this.lottiePay ? new ComboItemView2(getContext()) : new ComboPropItemView(getContext(), this.portrait);
    }

    /**
     * Uses alpha rather than visibility, so slots keep their layout space and their own visibility
     * state. showItems sets alpha back to 1.
     */
    public void hideItems() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.setAlpha(0.0f);
            }
        }
    }

    public void showItems() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                child.setAlpha(1.0f);
            }
        }
    }

    @Override // com.bilibili.norraria.combo.ComboItemView.ComboRemoveListener
    @UiThread
    public void onComboViewRemoved(ComboItemView view) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                if (getChildAt(i) != null && getChildAt(i).equals(view) && this.removeListener != null) {
                    ComboItemView newItem = getComboItemView();
                    newItem.setOnRemoveListener(this);
                    newItem.setVisibility(View.INVISIBLE);
                    addView(newItem, i);
                    removeViewAt(i + 1);
                    this.removeListener.onItemRemoved(i);
                }
            }
        }
    }

    @UiThread
    public void clearItems() {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view instanceof ComboItemView2) {
                    ((ComboItemView2) view).onRemove();
                }
            }
            removeAllViews();
        }
    }

    public void setOnRemoveListener(ItemRemovedListener listener) {
        this.removeListener = listener;
    }

    /**
     * Reaches only items created or updated later. Slots that already have a listener keep it.
     */
    public void setOnComboViewClickListener(ComboItemView.ComboClickListener clickListener) {
        this.comboClickListener = clickListener;
    }
}
