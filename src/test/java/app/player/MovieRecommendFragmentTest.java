package app.player;

import static com.bilibili.bangumi.BangumiTestSupport.layout;
import static com.bilibili.bangumi.BangumiTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.category.CategoryMeta;

/** The movie region's home (action://pgc/movie-home): its hot movies, then the region's newest videos. */
@RunWith(RobolectricTestRunner.class)
public class MovieRecommendFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theMovieHomeShowsItsHotMoviesAndTheRegionsVideos() throws Exception {
        StringBuilder hots = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            hots.append(i > 1 ? "," : "").append("{\"movie_id\":").append(i).append(",\"title\":\"Movie ").append(i)
                    .append("\",\"img\":\"\",\"link\":\"bilibili://pgc/season/").append(i).append("\"}");
        }
        api.answer("pgc/app/movie/home.json", "{\"code\":0,\"result\":{\"hots\":[" + hots + "]}}");
        api.answer("x/v2/region/show/dynamic.json", "{\"code\":0,\"data\":[{\"title\":\"Trailer\",\"param\":\"77\",\"play\":5,\"danmaku\":1}]}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        CategoryMeta movies = new CategoryMeta();
        movies.mTid = 23;
        movies.mTypeName = "电影";
        Fragment page = Router.getGlobal().withExtra("category_meta", movies).call("action://pgc/movie-home");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        RecyclerView list = ((MovieRecommendFragment) page).getRecyclerView();
        waitFor(() -> texts(list).contains("Trailer"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("热门电影"));
        assertTrue(shown.toString(), shown.contains("Movie 1") && shown.contains("Movie 3"));
    }

    /** The texts of the list's rows, laid out on a phone's screen. */
    private static List<String> texts(RecyclerView list) {
        layout(list);
        return AppStart.texts(list, new ArrayList<>());
    }

}
