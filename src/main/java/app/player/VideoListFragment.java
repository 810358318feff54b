/*
 * Sets up the comment list for videos. One factory stores an aid and a display name in the
 * arguments. onPrepare reads them back into the uid used by requests and into the first tab's
 * label. The first load sets up the drop-down menu in mode 1. setMenuData records a chosen aid and
 * chosen items only on a menu that is fully set up.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.commons.StringUtils;
import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.widget.commentdropdownmenu.CommentDropDownMenuController;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;
import com.bilibili.upper.widget.commentdropdownmenu.ManuscriptListMenu;

import java.util.List;

public class VideoListFragment extends CommentListFragment {
    private String videoName;

    public static VideoListFragment newInstance(long aid, String videoName) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("bundle.data.aid", aid);
        bundle.putString("bundle.data.video.name", videoName);
        fragment.setArguments(bundle);
        fragment.type = Integer.parseInt("1");
        return fragment;
    }

    /**
     * Without arguments, onPrepare changes nothing, so uid and videoName keep their current
     * values.
     */
    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        fragment.type = Integer.parseInt("1");
        return fragment;
    }

    @Override
    protected void onPrepare() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The aid is stored in the uid field, which requestComments then sends in the uid
            // position.
            uid = bundle.getLong("bundle.data.aid");
            // The all-videos string is used when the name key is missing or holds null.
            videoName = bundle.getString("bundle.data.video.name",
                    getString(ResourceIds9.Strings.upper_all_video));
        }
    }

    /**
     * This does nothing unless the menu, its adapter and its presenter exist and the presenter is
     * a ManuscriptListMenu. A call made too early is dropped, not kept for later.
     */
    public void setMenuData(long aid, List<DropDownMenuItem> selectedCount) {
        if (menuData != null && menuData.avAdapter != null && menuData.presenter != null
                && menuData.presenter instanceof ManuscriptListMenu) {
            menuData.selectedAid = aid;
            menuData.selectedItems = selectedCount;
        }
    }

    @Override
    protected void onFirstLoad() {
        if (menuData == null) {
            menuData = new CommentDropDownMenuController();
        }
        menuData.setup(getActivity(), this, dropDownHead, dropDownContent, 1);
        // Without a usable name, the menu's first tab keeps the text that setup gave it.
        if (!StringUtils.isEmpty(videoName)) {
            menuData.setFirstTabText(videoName);
        }
    }

    @Override
    protected void requestComments() {
        // The type string must stay equal to the type set in both factories.
        UpperCenterRequests.fetchComments(MainRouteLauncher.getAccessKey(), "1",
                searchKeyword, sortKey, uid, searchType, page, 20L, listCallback);
    }


}
