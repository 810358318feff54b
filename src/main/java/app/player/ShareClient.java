/*
 * Keeps one share client per name. On each share it builds a share configuration from the JSON
 * asset share_config.json, merged with any configuration the caller set, and hands it to the share
 * core of the same name. The parsed JSON is cached in a static field after the first successful
 * read, so later shares on any client rebuild the configuration from the cache without reading the
 * asset again.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.socialize.share.core.BiliShareConfiguration;
import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.log.BLog;

/**
 * 分享
 *
 */
class ShareClient {
    /**
     * key 是 name 的实例
     */
    private static final Map<String, ShareClient> instances = new ConcurrentHashMap<>();

    public static ShareClient getInstance(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("name can not be empty");
        }
        // The map is concurrent, so the unlocked get is a fast path; the second get under the lock
        // stops two threads from creating different clients for one name.
        ShareClient instance = instances.get(name);
        if (instance == null) {
            synchronized (instances) {
                instance = instances.get(name);
                if (instance == null) {
                    instance = new ShareClient(name);
                    instances.put(name, instance);
                }
            }
        }

        return instance;
    }

    private String name;
    @Nullable
    private BiliShareConfiguration configuration;



    private ShareClient(String name) {
        this.name = name;
    }

    public void setConfiguration(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public void share(Activity activity, SocializeMedia type, BaseShareParam params,
            com.bilibili.socialize.share.core.b_2.a_2 requestListener) {
        com.bilibili.socialize.share.core.a_2 shareCore = com.bilibili.socialize.share.core.a_2.a(this.name);

        // Runs on every share and replaces configuration with a rebuilt one, using the previous
        // value, such as one from setConfiguration, as the user input. A user config is therefore
        // carried into each rebuild. If the asset yields nothing, configuration becomes null and
        // the core receives null.
        applyConfiguration(activity.getApplicationContext(), configuration);

        shareCore.a(configuration);
        shareCore.a(activity, type, params, requestListener);
    }

    /**
     * Shared by all instances and written only from loadConfigFromAssets.
     */
    @Nullable
    private static JSONObject sharedConfig;

    //  配置相关
    private void applyConfiguration(Context context, @Nullable BiliShareConfiguration userConfig) {
        if (sharedConfig != null) {
            configuration = buildConfiguration(context, userConfig, sharedConfig);
        } else {
            configuration = loadConfigFromAssets(context, userConfig);
        }
    }

    @Nullable
    private BiliShareConfiguration loadConfigFromAssets(Context context, @Nullable BiliShareConfiguration userConfig) {
        InputStream inputStream = null;
        BiliShareConfiguration shareConfiguration = null;

        try {
            AssetManager assets = context.getAssets();
            inputStream = assets.open("share_config.json"); // must close

            // 读取
            int available = inputStream.available();
            // available() is taken as the whole asset size and a single read fills the buffer; an
            // empty asset leaves sharedConfig unset and returns null.
            if (available > 0) {
                byte[] content = new byte[available];
                int readSize = inputStream.read(content);
                if (readSize > 0) {
                    String json = new String(content, 0, readSize, Charset.forName("UTF-8"));
                    JSONObject jsonObject = new JSONObject(json);
                    BLog.dfmt("BShare.client.wrapper", "share config from asset: %s", jsonObject.toString());
                    sharedConfig = jsonObject;
                    shareConfiguration = buildConfiguration(context, userConfig, sharedConfig);
                }
            }
        } catch (FileNotFoundException e) {

            // A missing asset or malformed JSON throws IllegalArgumentException to the caller of
            // share, while other read errors are only logged and return null.
            throw new IllegalArgumentException("Oh shit, bro. Are you forget to add 'share_config.json' file "
                    + "to the assets file folder");
        } catch (IOException e) {
            BLog.d("BShare.client.wrapper", "read and apply share config error", e);
        } catch (JSONException e) {
            BLog.d("BShare.client.wrapper", "read and apply share config error when parse json", e);
            throw new IllegalArgumentException("the content of share_config.json file is unCorrect");
        } finally {
            // Runs on every path, including the ones that throw, so the asset stream is always
            // released.
            StreamUtils.closeQuietly(inputStream);
        }
        return shareConfiguration;
    }

    private BiliShareConfiguration buildConfiguration(Context context, @Nullable BiliShareConfiguration userConfig, JSONObject jsonObject) {
        // Expects objects named qq, sina and wechat. optJSONObject returns null for a missing one,
        // so the next call throws NullPointerException, while a missing key inside an object gives
        // an empty string.
        final String qqAppId = jsonObject.optJSONObject("qq").optString("appId");
        final JSONObject weiboJo = jsonObject.optJSONObject("sina");
        final String appKeyWeibo = weiboJo.optString("appKey");
        final String redirectUrlWeibo = weiboJo.optString("redirectUrl");
        final String scopeWeibo = weiboJo.optString("scope");
        final String wxAppId = jsonObject.optJSONObject("wechat").optString("appId");

        BiliShareConfiguration configuration;
        // With a user config, the JSON ids are set and values read from that config are copied
        // into the new builder; without one, a DefaultShareSource is passed instead.
        if (userConfig != null) {
            BLog.d("BShare.client.wrapper", "clone and apply src configuration");
            configuration = new BiliShareConfiguration.a_2(context)
                    .b(qqAppId)
                    .a(appKeyWeibo, redirectUrlWeibo, scopeWeibo)
                    .c(wxAppId)
                    .a(userConfig.a())
                    .a(userConfig.a(context))
                    .a(userConfig.b())
                    .b(userConfig.d())
                    .a();
        } else {
            BLog.d("BShare.client.wrapper", "create default configuration");
            configuration = new BiliShareConfiguration.a_2(context)
                    .b(qqAppId)
                    .a(appKeyWeibo, redirectUrlWeibo, scopeWeibo)
                    .c(wxAppId)
                    .a(new DefaultShareSource())
                    .a();
        }
        return configuration;
    }
}
