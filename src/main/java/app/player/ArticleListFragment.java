/*
 * Sets up the comment list for articles. The factory sets the list type to 12, and every request
 * sends the matching type string "12". The first load sets up the drop-down menu in mode 2, with
 * the all-articles label on its first tab.
 */
package app.player;

import com.bilibili.upper.api.UpperCenterRequests;
import com.bilibili.upper.widget.commentdropdownmenu.CommentDropDownMenuController;

public class ArticleListFragment extends CommentListFragment {

    public static ArticleListFragment newInstance() {
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.type = Integer.parseInt("12");
        return fragment;
    }

    @Override
    protected void onFirstLoad() {
        // An existing controller is kept rather than replaced, and setup runs on it in either
        // case.
        if (menuData == null) {
            menuData = new CommentDropDownMenuController();
        }
        menuData.setup(getActivity(), this, dropDownHead, dropDownContent, 2);
        menuData.setFirstTabText(getString(ResourceIds9.Strings.upper_all_article));
    }

    @Override
    protected void requestComments() {
        // The type string must stay equal to the type set in newInstance. The value 20 is passed
        // right after the page number.
        UpperCenterRequests.fetchComments(MainRouteLauncher.getAccessKey(), "12",
                searchKeyword, sortKey, uid, searchType, page, 20L, listCallback);
    }
}
