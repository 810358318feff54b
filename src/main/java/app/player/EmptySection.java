/*
 * Supplies a placeholder row, inflated from item_no_data, when the creator has neither archives
 * nor articles. getCount5 decides visibility from the indexBean set by the caller, and the holder
 * binds nothing beyond a debug log.
 */
package app.player;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.upper.api.bean.UpperCenterIndexBean;

public class EmptySection extends RenderableSection {

    private final int viewType;

    public UpperCenterIndexBean indexBean;

    public static EmptySection create(int viewType) {
        return new EmptySection(viewType);
    }

    public EmptySection(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        if (viewType == this.viewType) {

            return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_no_data, parent, false));

        }
        return null;
    }

    @Override
    public Object getItem2(int position) {
        return indexBean;
    }

    /**
     * A non-null bean with a null up also counts as empty, while a null bean shows nothing. For
     * example, up with archive false and article true gives 0 rows.
     */
    @Override
    public int getCount5() {
        //noinspection ConstantConditions
        return indexBean!=null && (indexBean.up == null || (!indexBean.up.archive && !indexBean.up.article)) ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    private static class EmptyViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(final Object data) {
            Log.d("empty", "empty body");
        }
    }
}
