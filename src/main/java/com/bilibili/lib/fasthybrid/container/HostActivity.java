package com.bilibili.lib.fasthybrid.container;

import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalView;
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreMenuHost;

/** The activity that hosts a small app's pages: its title, its menu button and its dialogs layer. */
public interface HostActivity {
    @Nullable
    MoreMenuHost getMoreWidget();

    @Nullable
    ModalView getModalView();

    void setTitle(String title);
}
