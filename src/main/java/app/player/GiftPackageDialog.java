/*
 * Displays received gift packages in a dialog. Each row shows a package name, its source and up to
 * three gifts, each with an image and a count. The constructor inflates a themed layout and fills
 * the adapter with the packages. onStart then sizes the window from screen metrics, compact mode
 * and the number of packages. The confirm button only dismisses, and callers read the checkbox
 * through isCheckBoxChecked. The adapter keeps its own copy of the list plus the largest gift
 * count seen, and passes these sizing values to each new row holder.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaReceiveGift;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.gift.widget.LivePackageView;
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

public class GiftPackageDialog extends android.support.v7.app.AppCompatDialog {

    private View contentView;
    public static final String TAG = GiftPackageDialog.class.getName();
    private boolean compact;
    private List<NorraRiaReceiveGift> gifts;

    public GiftPackageDialog(Context context, boolean compact, int themeResId, ArrayList<NorraRiaReceiveGift> gifts) {
        super(context, themeResId);
        this.compact = compact;
        // Kept by reference; onStart calls gifts.size(), so this list must be non-null even though
        // the adapter accepts null.
        this.gifts = gifts;
        initView(context, themeResId);
    }

    private void initView(Context context, int themeResId) {
        // Inflating through a ContextThemeWrapper applies themeResId to the inflated views as well
        // as to the dialog.
        contentView = LayoutInflater.from(new ContextThemeWrapper(context, themeResId)).inflate(R.layout.bili_app_layout_receive_package_recyclerview, null, false);
        RecyclerView recycler = (RecyclerView) contentView.findViewById(R.id.recycler);
        TintTextView ensureTextView = (TintTextView) contentView.findViewById(R.id.ensure);
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        GiftBagAdapter adapter = new GiftBagAdapter();
        recycler.setAdapter(adapter);
        // showBackground is always false here. The value passed as itemWidth is the small gift
        // dimension in compact mode and the medium one otherwise.
        adapter.setPackages(gifts, false, compact ?
                getContext().getResources().getDimensionPixelSize(R.dimen.live_gift_small) :
                getContext().getResources().getDimensionPixelSize(R.dimen.live_gift_medium));
        setContentView(contentView);

        ensureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public boolean isCheckBoxChecked() {
        if (contentView != null) {
            // The checkbox is looked up on each call, and false is returned when the layout has no
            // view with that id.
            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.chx);
            if (checkBox != null) {
                return checkBox.isChecked();
            }
        }
        return false;
    }

    private RecyclerView.LayoutManager layoutManager;

    @Override
    protected void onStart() {
        super.onStart();
        Window window = this.getWindow();
        // Clearing the window background leaves only the inflated layout to draw.
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int giftCount = gifts.size();
        // Example on a 1080x1920 screen with 5 packages: non-compact gives 540 wide by 1600 tall,
        // and compact gives 900 wide by 960 tall. With 3 or fewer packages the height wraps its
        // content. The count is of packages, not of gifts.
        if (!compact) {
            params.width = screenWidth / 2;
            if (giftCount > 3) {
                params.height = screenHeight * 5 / 6;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // Applies the new attributes, then requests a layout so the root view takes the new
            // size.
            contentView.getRootView().requestLayout();
        } else {
            params.width = screenWidth * 5 / 6;
            if (giftCount > 3) {
                params.height = screenHeight / 2;
            } else {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            contentView.getRootView().requestLayout();
        }
    }

    static class GiftBagViewHolder extends RecyclerView.ViewHolder {

        TextView descView;
        TextView sourceView;
        ViewGroup item1;
        ViewGroup item2;
        ViewGroup item3;
        /**
         * GiftBagAdapter.createHolder fills this slot with its itemWidth rather than the
         * RecyclerView view type.
         */
        int viewType;
        int maxItems;

        public GiftBagViewHolder(View itemView, int viewType, int maxItems) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.desc);
            this.sourceView = (TextView) itemView.findViewById(R.id.source);
            item1 = (ViewGroup) itemView.findViewById(R.id.item_1);
            item2 = (ViewGroup) itemView.findViewById(R.id.item_2);
            item3 = (ViewGroup) itemView.findViewById(R.id.item_3);
            this.viewType = viewType;
            this.maxItems = maxItems;
        }

        public static GiftBagViewHolder create(ViewGroup root, int viewType, int maxItems) {
            return new GiftBagViewHolder(LayoutInflater.from(root.getContext()).inflate(R.layout.bili_app_list_item_live_package_receive, root, false),
                    viewType, maxItems);
        }

        public void bind(NorraRiaReceiveGift pack, boolean showBackground) {
            // A null package returns early, so the row keeps whatever it was last bound with.
            if (pack == null) {
                return;
            }

            {
                // The background is set on every bind because a recycled row may carry the other
                // state.
                if (showBackground) {
                    int blackColor = itemView.getContext().getResources().getColor(R.color.gray_dark_alpha26);
                    itemView.setBackgroundColor(blackColor);
                } else {
                    itemView.setBackgroundDrawable(null);
                }
            }

            descView.setText(pack.mBagName);

            sourceView.setText(pack.mBagSource);


            // Only the first three gifts get slots. Example: 2 gifts hide item3 and show item1 and
            // item2. When mGifts is null, slot visibility is left unchanged.
            if (pack.mGifts != null) {
                if (pack.mGifts.size() < 3) {
                    item3.setVisibility(View.GONE);
                } else {
                    item3.setVisibility(View.VISIBLE);
                    bindGift(item3, pack.mGifts.get(2));
                }

                if (pack.mGifts.size() < 2) {
                    item2.setVisibility(View.GONE);
                } else {
                    item2.setVisibility(View.VISIBLE);
                    bindGift(item2, pack.mGifts.get(1));
                }

                if (pack.mGifts.size() < 1) {
                    item1.setVisibility(View.GONE);
                } else {
                    item1.setVisibility(View.VISIBLE);
                    bindGift(item1, pack.mGifts.get(0));
                }
            }
        }

        private void bindGift(ViewGroup root, NorraRiaReceiveGift.Gift pack) {
            // Each slot must hold a LivePackageView as its first child and a TextView as its
            // second.
            LivePackageView imageView = (LivePackageView) root.getChildAt(0);
            TextView textView = (TextView) root.getChildAt(1);
            // When the cached gift config knows the id, its basic image is used; otherwise the
            // gift's own cover is used. The expiry time is passed in both cases.
            if (GiftPropsCache.INSTANCE.getGiftConfig(pack.mId) != null) {
                imageView.setPackage(GiftPropsCache.INSTANCE.getGiftConfig(pack.mId).mImgBasic, pack.mExpireTime);
            } else {
                imageView.setPackage(pack.mCover, pack.mExpireTime);
            }
            // The count is shown as "x" followed by mNum, for example x3.
            textView.setText("x" + pack.mNum);
        }
    }

    static class GiftBagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<NorraRiaReceiveGift> packages = new ArrayList<>();
        private int itemWidth;
        private boolean showBackground;
        private int maxGiftCount;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((GiftBagViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root, int viewType) {
            return createHolder(root, viewType);
        }

        public GiftBagViewHolder createHolder(ViewGroup root, int viewType) {
            // The second argument is itemWidth. maxGiftCount is the highest gift count among all
            // packages loaded so far.
            return GiftBagViewHolder.create(root, itemWidth, maxGiftCount);
        }

        public void bindHolder(GiftBagViewHolder holder, int position) {
            holder.bind(packages.get(position), showBackground);
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        public void setPackages(List<NorraRiaReceiveGift> packages, boolean showBackground, int itemWidth) {
            this.showBackground = showBackground;
            this.itemWidth = itemWidth;
            // A null list keeps the existing packages and skips the refresh, but the sizing fields
            // are still updated.
            if (packages != null) {
                this.packages.clear();
                this.packages.addAll(packages);
                for (NorraRiaReceiveGift gift : this.packages) {
                    if (gift != null) {
                        if (gift.mGifts != null) {
                            // maxGiftCount is never reset here, so it only grows across calls.
                            // Null packages and null gift lists are skipped.
                            maxGiftCount = Math.max(maxGiftCount, gift.mGifts.size());
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

}
