/*
 * Keeps an in-memory list of country entries filled from a cached JSON file in the app's files
 * directory, from a bundled asset, or from the network. ensureLoaded fills the list once,
 * preferring the cache and falling back to the asset. fetchFromNetwork replaces the list with the
 * server's answer and rewrites the cache, so later loads read the newer data. preload runs both
 * steps in that order on a background handler.
 */
package tv.danmaku.bili.ui.account;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.WorkerThread;

import app.player.ApiCall;
import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.JsonUtils3;
import app.player.ResponseHelper;

import com.alibaba.fastjson.JSON;
import com.bilibili.api.BiliApiException;
import com.bilibili.base.AppHolder;
import com.bilibili.commons.io.FileIo;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;

import tv.danmaku.android.log.BLog;

public class CountryCodeHelper {
    /**
     * Shared list of common entries followed by others. Loaders clear and refill it under the
     * class lock, and getCountries hands out a copy taken under the same lock.
     */
    static final List<CountryCode> countries = new ArrayList<>();

    /**
     * Mirrors the server's response body; either list may be null or empty and is then skipped.
     */
    @Keep
    public static class CountryBean {
        public List<CountryCode> common;
        public List<CountryCode> others;
    }

    @BaseUrl("https://passport.example")
    interface CountryCodeService {
        @GET("/api/member/countryList")
        ApiCall<GeneralResponse<CountryBean>> getCountryCode();
    }

    /**
     * The cache holds the same JSON shape as the bundled asset, since both are parsed as
     * CountryBean.
     */
    static File getCountryFile(Context context) {
        return new File(context.getFilesDir().getAbsolutePath(), "country_code.json");
    }

    public static void preload(Context context) {
        // ensureLoaded runs first, so the list has data even when the network call below fails;
        // failures there are only logged.
        HandlerFactory.post(2, new Runnable() {
            @Override
            public void run() {
                CountryCodeHelper.ensureLoaded();
                try {
                    CountryCodeHelper.fetchFromNetwork(context);
                } catch (Exception e) {
                    BLog.w(e.getMessage(), e);
                }
            }
        });
    }

    public static synchronized void ensureLoaded() {
        // Loads only while the list is empty, so repeat calls cost one check. A cache file that
        // parses to nothing leaves the list empty and the asset is read instead. An IOException
        // from either source is reported and the list is left as the failed load left it; a failed
        // cache read skips the asset.
        if (countries.isEmpty()) {
            try {
                if (!hasCachedFile()) {
                    loadFromAssets();
                } else {
                    loadFromCache();
                    if (countries.isEmpty()) {
                        loadFromAssets();
                    }
                }
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    private static boolean hasCachedFile() {
        return getCountryFile(AppHolder.getApplication()).exists();
    }

    static synchronized void loadFromAssets() throws IOException {
        InputStream is = AppHolder.getApplication().getAssets().open("country_code.json");
        String content = IoUtils.toString(is);
        CountryBean countryBean = JsonUtils3.parseBean(content, CountryBean.class);
        // A null parse result keeps the current list; otherwise common entries come before others.
        if (countryBean != null) {
            countries.clear();
            if (!(countryBean.common == null || countryBean.common.isEmpty())) {
                countries.addAll(countryBean.common);
            }
            if (!(countryBean.others == null || countryBean.others.isEmpty())) {
                countries.addAll(countryBean.others);
            }
        }
        IoUtils.closeQuietly(is);
    }

    static synchronized void loadFromCache() throws IOException {
        CountryBean countryBean = JsonUtils3.parseBean(FileIo.readFileToString(getCountryFile(AppHolder.getApplication())), CountryBean.class);
        if (countryBean != null) {
            countries.clear();
            if (!(countryBean.common == null || countryBean.common.isEmpty())) {
                countries.addAll(countryBean.common);
            }
            if (!(countryBean.others == null || countryBean.others.isEmpty())) {
                countries.addAll(countryBean.others);
            }
        }
    }

    static synchronized void writeCache(String json, Context context) {
        File file = getCountryFile(context);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            byte[] content = json.getBytes();
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opened with append off, so each write replaces the whole previous cache.
            fos = new FileOutputStream(file, false);
            bos = new BufferedOutputStream(fos);
            bos.write(content);
        } catch (IOException e) {
            // a partly written cache file is worse than none
            ErrorReporter2.report(e);
            file.delete();
        } finally {
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(fos);
        }
    }

    public static synchronized List<CountryCode> getCountries() {
        return new ArrayList<>(countries);
    }

    @WorkerThread
    public static void fetchFromNetwork(Context context) throws IOException, BiliApiParseException, BiliApiException {
        // Executes the request synchronously, hence the worker-thread rule; a null body leaves
        // both cache and list untouched.
        CountryBean bean = ResponseHelper.getGeneralBody(ServiceFactory.createService(CountryCodeService.class).getCountryCode().execute());
        if (bean != null) {
            // The cache write and the list refill happen under one hold of the class lock, so
            // getCountries never sees the list mid-refill. writeCache takes the same monitor
            // again, which Java's reentrant locks allow.
            synchronized (CountryCodeHelper.class) {
                writeCache(JSON.toJSONString(bean), context.getApplicationContext());
                countries.clear();
                if (!(bean.common == null || bean.common.isEmpty())) {
                    countries.addAll(bean.common);
                }
                if (!(bean.others == null || bean.others.isEmpty())) {
                    countries.addAll(bean.others);
                }
            }
        }
    }
}
