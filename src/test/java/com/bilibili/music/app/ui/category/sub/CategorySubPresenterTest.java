package com.bilibili.music.app.ui.category.sub;

import static org.junit.Assert.assertEquals;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.ResultCallback;
import com.bilibili.music.app.domain.category.sub.CategorySubResp;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.domain.updetail.SongDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.player.ApiCall;
import app.player.CategorySubRepository;
import app.player.RemoteConfig;
import tv.danmaku.bili.AppStart;

/** The songs of a music category's tab (CategorySubFragment's presenter), against a repository that keeps its calls. */
@RunWith(RobolectricTestRunner.class)
public class CategorySubPresenterTest {

    @After
    public void reset() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongRepositoryImpl.class, "instance", null);
    }

    @Test
    public void aFirstPageThatFailsAfterTheScreenIsGoneTouchesNoView() {
        AppStart.startApp(RuntimeEnvironment.getApplication());
        final List<ResultCallback<CategorySubResp>> calls = new ArrayList<>();
        CategorySubRepository repository = new CategorySubRepository() {
            @Override
            public ApiCall loadCategorySub(int category, int sub, int pageNum, int pageSize, int order,
                                           ResultCallback<CategorySubResp> callback) {
                calls.add(callback);
                return null;
            }
        };
        final List<String> shown = new ArrayList<>();
        CategorySubPresenter presenter = new CategorySubPresenter(new CategorySubContract.View() {
            public void showLoading() { shown.add("loading"); }
            public void showSongs(List<SongDetail> songs) { shown.add("songs"); }
            public void showError() { shown.add("error"); }
            public void stopRefreshing() { shown.add("stopRefreshing"); }
            public void showEmpty() { shown.add("empty"); }
            public void hideState() { shown.add("hideState"); }
        }, repository);
        presenter.attach();
        presenter.load(1, 0, 0);
        shown.clear();
        // leaving the screen detaches the presenter and cancels the request, which then fails
        presenter.detach();
        calls.get(0).onFailure(new IOException("Canceled"));
        assertEquals(1, calls.size());
        assertEquals(new ArrayList<String>(), shown);
    }
}
