/*
 * Hosts mall fragments and drives a FragmentLoader for the page. It loads once, on the first
 * fragment resume that has a page name, and forwards back and stop events to the loader. A
 * fragment annotated with RuntimeTypeMarker switches all these loader calls off. The loader is
 * built lazily from the page name, the context's sentinel, the content view and the intent, and
 * copies params plus from, msource and activityId from the current mall fragment.
 */
package com.mall.base.context;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import app.player.ActivityChecker;
import app.player.FragmentLoader;
import app.player.RuntimeTypeMarker;

import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.base.MallCustomFragment;

public class MallFragmentLoaderActivity extends BizContextFragmentMarker {
    private FragmentLoader loader;
    private boolean loaded;
    private View contentView;
    private boolean skipLoader;

    @Override
    public Object getLoaderObject() {
        return getLoader();
    }

    @Override
    protected void onFragmentAttached(Fragment attached) {
        super.onFragmentAttached(attached);
        // Recomputed for each attached fragment, so the most recently attached one decides whether
        // the loader is skipped.
        skipLoader = attached.getClass().getAnnotation(RuntimeTypeMarker.class) != null;
    }

    @Override
    @NonNull
    public BizContext getBizContext() {
        return MallContext.getInstance();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // loaded limits this block to one run. It is set even when the activity is not active, so
        // a first resume while inactive never loads later.
        if (!loaded && !skipLoader && !TextUtils.isEmpty(getPageName())) {
            // Captured before this method's getLoader call, because FragmentLoader.create receives
            // contentView when the loader is constructed.
            contentView = findViewById(android.R.id.content);
            if (ActivityChecker.isActive(this)) {
                getLoader().load();
            }
            loaded = true;
        }

    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the loader after the default back handling.
        super.onBackPressed();
        if (!skipLoader) {
            getLoader().onBack();
        }
    }

    @Override
    protected void onStop() {
        // The loader hears about the stop before the activity's own onStop runs.
        if (!skipLoader) {
            getLoader().onStop();
        }
        super.onStop();
    }

    public FragmentLoader getLoader() {
        if (loader == null) {
            synchronized (MallFragmentLoaderActivity.class) {
                loader = FragmentLoader.create(getPageName(), MallContext.getInstance().createRouter().getSentinel(), contentView, getIntent(), MallContext.getInstance().getApplication(), 0L);

                Fragment fragment = getCurrentFragment();
                // A MallBaseFragment supplies the whole params map, and from, msource and
                // activityId are then written into it. A MallCustomFragment only adds those three
                // keys to the loader's existing params.
                if (fragment != null && fragment instanceof MallBaseFragment) {
                    loader.setParams(((MallBaseFragment) fragment).getParams());
                    loader.getParams().put("from", ((MallBaseFragment) fragment).getFrom());
                    loader.getParams().put("msource", ((MallBaseFragment) fragment).getMsource());
                    loader.getParams().put("activityId", ((MallBaseFragment) fragment).getActivityId());
                }
                if (fragment != null && fragment instanceof MallCustomFragment) {
                    loader.getParams().put("from", ((MallCustomFragment) fragment).getFrom());
                    loader.getParams().put("msource", ((MallCustomFragment) fragment).getMsource());
                    loader.getParams().put("activityId", ((MallCustomFragment) fragment).getActivityId());
                }
            }
        }
        return loader;
    }
}
