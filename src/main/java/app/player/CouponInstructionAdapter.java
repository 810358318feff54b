/*
 * Supplies one optional list row that opens a coupon guide web page through VipRouter when tapped.
 * The row count follows a visibility flag that show and hide toggle. The flag defaults to false,
 * so the section starts hidden. Each row uses the view type given at construction.
 */
package app.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.app.vip.router.VipRouter;

public class CouponInstructionAdapter extends RenderableSection {
    private boolean visible;
    private int viewType;

    static class CouponInstructionViewHolder extends RecyclerAdapterBase.ViewHolderBase {
        public static CouponInstructionViewHolder create(ViewGroup parent) {
            return new CouponInstructionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bili_app_coupon_instruction, parent, false));
        }

        CouponInstructionViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(Object data) {
            // The row carries no data, so the argument is ignored and only the click listener is
            // set, again on each bind.
            this.itemView.setOnClickListener(v -> VipRouter.openVipWeb(this.itemView.getContext(), "https://www.videosite.example/blackboard/big-coupon-guide-m.html"));
        }
    }

    public CouponInstructionAdapter(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public RecyclerAdapterBase.ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        return CouponInstructionViewHolder.create(parent);
    }

    @Override
    public Object getItem2(int position) {
        return null;
    }

    public void hide() {
        this.visible = false;
    }

    public void show() {
        this.visible = true;
    }

    @Override
    public int getCount5() {
        // Returns 1 only after show and before the next hide, and 0 otherwise.
        return this.visible ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }
}
