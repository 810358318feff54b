/*
 * Base for a bottom-sheet action menu: a subclass's Builder collects context, menu items, video
 * and flags, and the constructor copies them. build() then creates a BottomSheetDialog whose
 * five-column grid lists the items. Subclasses supply bindClickListener, which build() calls
 * before handing clickListener to the adapter, so item clicks reach the subclass's handler. show()
 * only does something after a build() that returned non-null.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.bilibili.upper.api.bean.VideoItem;
import com.bilibili.upper.manuscript.bean.MenuBean;

import java.util.List;

public abstract class PopMenuBuilder {

    @Nullable
    private BottomSheetDialog dialog;
    @Nullable
    private List<MenuBean> menuItems;
    @Nullable
    Context context;
    int source;
    @Nullable
    VideoItem video;
    boolean isUgc;
    int moduleType;

    /**
     * Set by the subclass in bindClickListener; it stays null until build() runs.
     */
    @Nullable
    ItemClickListener3 clickListener;


    PopMenuBuilder(Builder builder) {
        this.context = builder.context;
        this.menuItems = builder.menuItems;
        this.source = builder.source;
        this.video = builder.video;
        this.isUgc = builder.isUgc;
        this.moduleType = builder.moduleType;
    }

    /**
     * Returns null and creates no dialog when context or menu items were never set, so callers
     * must check the result before calling show().
     */
    PopMenuBuilder build() {
        if (context == null) {
            return null;
        }
        if (menuItems == null) {
            return null;
        }
        // This must come before the adapter is wired, because setItemClickListener reads
        // clickListener at that moment.
        bindClickListener();
        dialog = new BottomSheetDialog(context);
        View view;
        view = LayoutInflater.from(context).inflate(R.layout.bili_view_upper_more_action, null);
        View label = view.findViewById(R.id.tv_cancel);
        RecyclerView rvMenu = view.findViewById(R.id.recycler_view);
        rvMenu.setBackgroundColor(ContextCompat.getColor(context, R.color.upper_data_card_back_white));
        rvMenu.setClipToPadding(false);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        layoutManager.setRecycleChildrenOnDetach(true);
        rvMenu.setLayoutManager(layoutManager);
        MenuAdapter2 adapter = new MenuAdapter2(context);
        adapter.setMenus(menuItems);
        adapter.setItemClickListener(clickListener);
        // The adapter and the cancel label share this one dialog instance, so either can close it.
        adapter.setDialog(this.dialog);
        label.setOnClickListener(v -> dialog.dismiss());
        rvMenu.setAdapter(adapter);
        dialog.setContentView(view);
        return this;
    }

    /**
     * Does nothing when build() has not created a dialog.
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    abstract void bindClickListener();

    /**
     * Each setter returns the builder for chaining, and each subclass decides in build() which
     * PopMenuBuilder to create.
     */
    public abstract static class Builder {

        @Nullable
        List<MenuBean> menuItems;
        @Nullable
        Context context;
        @Nullable
        VideoItem video;
        boolean isUgc;
        int source;
        int moduleType;

        public Builder setMenuItems(@NonNull List<MenuBean> menuItems) {
            this.menuItems = menuItems;
            return this;
        }

        public Builder setContext(@NonNull Context context) {
            this.context = context;
            return this;
        }

        public Builder setVideo(@NonNull VideoItem video) {
            this.video = video;
            return this;
        }

        public Builder setUgc(boolean ugc) {
            isUgc = ugc;
            return this;
        }

        public Builder setSource(int source) {
            this.source = source;
            return this;
        }

        public Builder setModuleType(int moduleType) {
            this.moduleType = moduleType;
            return this;
        }

        @Nullable
        public abstract PopMenuBuilder build();
    }
}
