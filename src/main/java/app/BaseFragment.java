package app;

/**
 * The base of the light browser's pages (BaseLightBrowserFragment, LightBrowserCommentFragment) and
 * of the following card lists (FollowingCardFragment): the app's fragment (visibility changes
 * reported as reportPageShow/reportPageHide), with the choice of whether a page takes its host's
 * event bus. None does, so none is bound here.
 */
public abstract class BaseFragment extends com.bilibili.lib.ui.BaseFragment {

    protected abstract boolean isEventBusEnabled();
}
