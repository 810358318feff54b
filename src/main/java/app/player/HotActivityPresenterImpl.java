/*
 * Fetches one hot activity tag by page name and tag name and hands it to the view. If the fetch
 * fails or returns nothing, the view gets null. The single tag is wrapped into a one-item content
 * list, and the first entry is read back out. The lifecycle hooks are empty, so the view's
 * finished flag is the only thing that stops delivery.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.painting.api.PaintingApi;
import com.bilibili.bplus.painting.api.entity.HotActivityContent;
import com.bilibili.bplus.painting.api.entity.HotActivityTag;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class HotActivityPresenterImpl implements HotActivityContract2.HotActivityPresenter {

    private final HotActivityContract2.HotActivityView view;


    public HotActivityPresenterImpl(HotActivityContract2.HotActivityView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    public void loadHotActivity(String pageName, String tagName) {
        PaintingApi.fetchHotActivityDetail(pageName, tagName, new ApiCallback<HotActivityTag>() {
            @Override
            public void onSuccess(@Nullable HotActivityTag tag) {
                HotActivityContent content = buildContent(tag);
                // A null tag makes buildContent return null, so this check sends null to the view
                // instead of failing.
                if (content != null && content.content != null && content.content.size() > 0) {
                    view.showHotTag(content.content.get(0));
                } else {
                    view.showHotTag(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.showHotTag(null);
            }

            @Override
            public boolean isCancel() {
                // The callback's cancel check asks this once the view is gone or reports it has
                // finished.
                return view == null || view.isViewFinished();
            }
        });
    }

    /**
     * Returns null for a null tag; otherwise returns a content object whose list holds exactly
     * that tag.
     */
    private HotActivityContent buildContent(HotActivityTag tag) {
        HotActivityContent content = null;
        if (tag != null) {
            content = new HotActivityContent();
            final List<HotActivityTag> items = new ArrayList<>();
            items.add(tag);
            content.content = items;
        }
        return content;
    }
}
