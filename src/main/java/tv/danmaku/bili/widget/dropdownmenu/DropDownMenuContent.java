package tv.danmaku.bili.widget.dropdownmenu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of the menu that a DropDownMenuHead has open, one row each, or, with an adapter, in
 * a grid of spanCount spans that the adapter fills; gone while none is open.
 */
public class DropDownMenuContent extends LinearLayout {

    interface OnOptionClickListener {
        void onOptionClick(int index);
    }

    public DropDownMenuContent(Context context) {
        this(context, null);
    }

    private final RecyclerView recyclerView;
    private int spanCount = 1;
    private GridLayoutManager.SpanSizeLookup spanLookUp;

    public DropDownMenuContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        recyclerView = new RecyclerView(context);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSpanLookUp(GridLayoutManager.SpanSizeLookup spanLookUp) {
        this.spanLookUp = spanLookUp;
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    @SuppressWarnings("unchecked")
    void show(List<DropDownMenuItem> options, DropDownMenuAdapter adapter, OnOptionClickListener listener) {
        removeAllViews();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        if (spanLookUp != null) {
            layoutManager.setSpanSizeLookup(spanLookUp);
        }
        recyclerView.setLayoutManager(layoutManager);
        adapter.setSubMenuList(new ArrayList<>(options));
        adapter.setOnOptionClickListener(listener);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(VISIBLE);
    }

    void show(List<DropDownMenuItem> options, final OnOptionClickListener listener) {
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < options.size(); i++) {
            DropDownMenuItem option = options.get(i);
            TextView row = new TextView(getContext());
            row.setText(option.text());
            row.setSelected(option.selected);
            row.setPadding(padding, padding, padding, padding);
            final int index = i;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onOptionClick(index);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
        removeAllViews();
    }
}
