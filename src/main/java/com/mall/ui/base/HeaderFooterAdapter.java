/*
 * Lays out a RecyclerView list as header views, then the subclass's body rows, then footer views,
 * in one position range. View types encode header and footer slots as offsets from two negative
 * bases, so creation can recover which stored view to wrap, while binding maps an absolute
 * position back to a body- or footer-relative index. Subclasses supply the body count, body
 * holders and binding, and may override body types and header or footer binding.
 */
package com.mall.ui.base;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mall.base.context.MallContext;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    private Context context = MallContext.getInstance().getApplication();
    private int bodyBackground;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = createItemViewHolder(parent, viewType);
        // the rows' background, headers and footers keep their own
        if (bodyBackground != 0 && !isHeaderPosition(viewType) && !isFooterPosition(viewType)) {
            holder.itemView.setBackgroundColor(bodyBackground);
        }
        return holder;
    }

    /** The rows' background colour. */
    public void setBackgroundColorRes(@ColorRes int colorRes, Context context) {
        bodyBackground = ContextCompat.getColor(context, colorRes);
    }

    /**
     * Adds a header view shown before the body items.
     * @param v 头部视图
     */
    public void addHeader(@NonNull View v) {
        if (v == null) {
            throw new IllegalArgumentException("You can't have a null header!");
        }
        headers.add(v);
    }

    /** Removes the header views. */
    public void removeHeaderView() {
        headers.clear();
        notifyDataSetChanged();
    }

    public List<View> getHeaderViews() {
        return headers;
    }

    
    private boolean isHeaderPosition(int viewType) {
        // Header types run from -1000 upward, one per header, e.g. three headers give -1000 to
        // -998.
        return viewType >= HEADER_TYPE && viewType < HEADER_TYPE + headers.size();
    }

    private boolean isFooterPosition(int viewType) {
        return viewType >= FOOTER_TYPE && viewType < FOOTER_TYPE + footers.size();
    }

    private static final int HEADER_TYPE = -1000;
    private static final int FOOTER_TYPE = -2000;

    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        if (isHeaderPosition(viewType)) {
            // Distance from the base is the list index, e.g. type -999 wraps headers.get(1).
            int headerIndex = Math.abs(viewType - HEADER_TYPE);
            viewHolder = createHeaderViewHolder(headers.get(headerIndex));
        } else if (isFooterPosition(viewType)) {
            int footerIndex = Math.abs(viewType - FOOTER_TYPE);
            viewHolder = createFooterViewHolder(footers.get(footerIndex));
        } else {
            viewHolder = createBodyViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    public final void bindItemViewHolder(BaseViewHolder holder, int position) {

        // Header positions come first, so the position itself is the header index.
        if (isHeaderPosition(getItemViewType(position))) {
            bindHeader(holder, position );
        } else if (isFooterPosition(getItemViewType(position))) {
            // The footer index subtracts headers and body, e.g. 2 headers and 5 body rows send
            // position 7 to footer 0.
            bindFooter(holder, position - headers.size() - getBodyCount());
        } else {
            bindBodyViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public final int getItemViewType(int position) {

        // Example with 2 headers and 5 body rows: position 1 gives -999, position 4 asks
        // getItemType(2), position 8 gives -1999.
        if (position < headers.size()) {
            return HEADER_TYPE + position;
        } else if (position < headers.size() + getBodyCount()) {
            return getItemType(position - headers.size());
        } else {
            return FOOTER_TYPE + position - getBodyCount() - headers.size();
        }
    }

    @Override
    public final int getItemCount() {
        return headers.size() + footers.size() + getBodyCount();
    }

    public BaseViewHolder createHeaderViewHolder(View view) {
        return new BaseViewHolder(view);
    }

    public BaseViewHolder createFooterViewHolder(View view) {
        return new BaseViewHolder(view);
    }

    /**
     * Types are checked against the header and footer ranges first, so a body type inside either
     * range would be built as a header or footer.
     */
    public int getItemType(int postion) {
        return 0;
    }

    public void bindHeader(BaseViewHolder holder, int position) {

    }

    public void bindFooter(BaseViewHolder holder, int position) {

    }

    /** Shows the items again after they changed. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public abstract int getBodyCount();

    public abstract void bindBodyViewHolder(BaseViewHolder holder, int position );

    public abstract BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType);

}
