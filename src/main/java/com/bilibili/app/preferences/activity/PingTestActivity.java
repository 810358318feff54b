/*
 * Runs a network diagnostic screen. On creation it checks connectivity, fetches the device's
 * public IP and region from a zone endpoint in the background, and only then enables the test
 * button. Pressing test starts a PingTask over the concatenated host lists. For each host it
 * resolves DNS and then, depending on which array holds the host, does a reachability or TCP
 * probe, adds a download-speed sample, or runs a full shell ping with port 443 and 80 connects.
 * Results are published to the UI thread into ResultAdapter, and the copy button joins the IP line
 * and every result into the clipboard.
 */
package com.bilibili.app.preferences.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.ApiCall;
import app.player.ThemeUtils;
import app.player.CallbackViewHolder;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.ErrorLogger2;
import app.player.HttpClientHolder;
import app.player.NetworkUtils5;
import app.player.ResponseHelper;
import app.player.ToastUtils;

import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.app.preferences.utils.Zone;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import bolts.Continuation;
import bolts.Task;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.widget.RecyclerView;

public class PingTestActivity extends BaseToolbarActivity {

    /**
     * Hosts here get only the simple probe (lookup plus reachability or a port 80 connect),
     * because pingHosts falls through to pingSimple for any host not found in appHosts or
     * thirdPartyHosts.
     */
    static final String[] siteHosts = {
            "www.videosite.example",
            "interface.videosite.example",
            "comment.videosite.example",
            "api.videosite.example",
            "passport.videosite.example",
            "account.videosite.example",
            "bangumi.videosite.example",
            "live.videosite.example",
            "message.videosite.example",
            "elec.videosite.example",
            "pay.videosite.example",
            "secure.videosite.example",
            "s.search.videosite.example",
            "chat.videosite.example",
            "api.gamesite.example",
            "apigame.videosite.example",
            "www.mallsite.example",
            "animesite.example",
            "static.cdnsite.example",
            "i1.cdnsite.example",
            "i2.cdnsite.example"
    };

    /**
     * Hosts here get pingWithSpeed: the simple probe plus a download-speed sample over HTTPS on
     * port 443, lasting up to 2000 ms.
     */
    static final String[] thirdPartyHosts = {
            "www.qq.com",
            "www.baidu.com",
            "cn.aliyun.com",
    };

    /**
     * Hosts here get the full diagnosis from pingFull. pingHosts checks this array first, so a
     * host also listed in another array would still take the full path.
     */
    static final String[] appHosts = {
            "app.videosite.example",
            "i0.cdnsite.example",
            "s1.cdnsite.example",
    };

    TextView localIpView;
    Button testButton;
    Button copyButton;
    RecyclerView logView;
    ProgressBar progressBar;

    /**
     * Set only when the zone request succeeds in loadLocalIp's continuation; otherwise they stay
     * null.
     */
    String localIp;
    String geoString;
    ResultAdapter resultAdapter;

    /**
     * The task started by the last click on the test button; onDestroy cancels only this one.
     */
    private PingTask pingTask;
    /**
     * Backs isDestroyed on API levels below 17, where the framework method is unavailable; it is
     * set at the start of onDestroy.
     */
    private boolean destroyed;
    /**
     * Shared by both buttons and dispatches on view id. It is attached only when a network
     * connection was reported in initViews.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == PreferenceResources.id.test) {
                pingTask = new PingTask();
                // Hosts are probed in the order appHosts, thirdPartyHosts, siteHosts. The adapter
                // still groups full results above simple ones whatever the arrival order.
                pingTask.execute(concatHosts(appHosts, thirdPartyHosts, siteHosts));
            } else if (id == PreferenceResources.id.copy) {
                copyResultsToClipboard();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(PreferenceResources.layout.bili_app_activity_test_ping);

        // initViews may start the IP request, whose continuation later writes to the views looked
        // up here.
        initViews();

        getSupportActionBar().setTitle("网络诊断");

        setupToolbar();
    }

    /**
     * Finds the views, wires the adapter and sets the starting state. Listeners and the IP request
     * are set up only when a network is reported. Otherwise the test button is disabled and greyed
     * and the progress bar hidden, so no test can start.
     */
    private void initViews() {
        localIpView = (TextView) findViewById(PreferenceResources.id.local_ip);
        testButton = (Button) findViewById(PreferenceResources.id.test);
        copyButton = (Button) findViewById(PreferenceResources.id.copy);
        logView = (RecyclerView) findViewById(PreferenceResources.id.log);
        progressBar = (ProgressBar) findViewById(PreferenceResources.id.progress);

        resultAdapter = new ResultAdapter();
        logView.setLayoutManager(new LinearLayoutManager(this));
        logView.setAdapter(resultAdapter);

        // Greyed until a PingTask finishes and onFinished recolors it. It is not disabled, so
        // copying before a test yields only the IP line.
        copyButton.setTextColor(ThemeManager.isNightTheme(this) ? getResources().getColor(PreferenceResources.color.night) : getResources().getColor(PreferenceResources.color.gray_dark));

        if (NetworkUtils5.isNetworkConnected(getApplicationContext())) {
            testButton.setOnClickListener(clickListener);
            copyButton.setOnClickListener(clickListener);
            // Delegates to this activity's isDestroyed override, so the background callable and
            // the continuation both see the pre-17 fallback flag.
            loadLocalIp(new DestroyChecker() {
                @Override
                public boolean isDestroyed() {
                    return PingTestActivity.this.isDestroyed();
                }
            });
        } else {
            localIpView.setText("你的设备还没有联网呢！！！");
            testButton.setEnabled(false);
            testButton.setTextColor(ThemeManager.isNightTheme(this) ? getResources().getColor(PreferenceResources.color.night) : getResources().getColor(PreferenceResources.color.gray_dark));
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isDestroyed() {
        // On API 17 and above the framework state is used; below that, the flag written in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before cancelling and before super so any check during teardown already sees the
        // activity as gone on old API levels.
        destroyed = true;

        // cancel(true) interrupts the worker thread. A cancelled AsyncTask does not run
        // onPostExecute, so finished stays false.
        cancelPingTask();

        super.onDestroy();
    }

    /**
     * Builds the clipboard text: the IP label's text, then each full result and then each simple
     * result on its own line through toString. This is the same order the adapter shows them in.
     */
    private void copyResultsToClipboard() {
        ClipboardManager cm = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        StringBuilder sb = new StringBuilder(localIpView.getText());
        List<Object> copyData = new ArrayList<Object>(resultAdapter.fullResults);
        copyData.addAll(resultAdapter.simpleResults);
        for (Object item : copyData) {
            sb.append("\n").append(item.toString());
        }
        cm.setText(sb);
        ToastUtils.showShort(getApplicationContext(), "已复制");
    }

    private void cancelPingTask() {
        try {
            // Skips a task that was never started or has already finished. Throwable is swallowed
            // so teardown always continues.
            if (pingTask != null && !pingTask.isFinished()) {
                BLog.e("PingTestActivity", "try cancel ping task");
                pingTask.cancel(true);
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * Keeps the test button disabled until the zone lookup succeeds. The callable runs on a
     * background thread and the continuation on the UI thread. On failure the button stays
     * disabled and an error text is shown; the progress bar is hidden in either case.
     */
    private void loadLocalIp(final DestroyChecker checker) {
        setTestButtonState(false);

        final Callable<Zone> callable = new Callable<Zone>() {
            @Override
            public Zone call() throws Exception {
                // Returns before making the request if the activity is already gone. The
                // continuation re-checks destruction before touching views.
                if (checker != null && checker.isDestroyed()) {
                    return null;
                }

                ApiCall<GeneralResponse<Zone>> call = ServiceFactory.create(ZoneService.class).getDisplayZone(BiliAccount.getInstance(PingTestActivity.this).getAccessKey());
                // An exception here faults the task, and a null body gives a null result. Either
                // way getResult is null in the continuation, so the failure branch runs.
                return ResponseHelper.getGeneralBody(call.execute());
            }
        };
        Continuation<Zone, Void> continuation = new Continuation<Zone, Void>() {
            @Override
            public Void then(Task<Zone> task) throws Exception {
                if (checker != null && checker.isDestroyed()) {
                    return null;
                }

                if (task.isCompleted() && task.getResult() != null) {
                    Zone ipInfo = task.getResult();
                    localIp = ipInfo.ip;
                    geoString = ipInfo.getGeoString();
                    localIpView.setText(String.format("本机IP: %s, %s", localIp, geoString));
                    setTestButtonState(true);
                } else {
                    localIpView.setText("本机IP获取失败了，请检查你的网络");
                }

                progressBar.setVisibility(View.INVISIBLE);

                return null;
            }
        };

        // continueWith, unlike a success-only continuation, also runs on a fault. That is why the
        // progress bar is always hidden.
        Task.callInBackground(callable).continueWith(continuation, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Enabled uses the theme's secondary color; disabled uses the night or dark-gray color by
     * theme, the same pair used for the other greyed buttons.
     */
    private void setTestButtonState(boolean validFlag) {
        testButton.setEnabled(validFlag);

        if (validFlag) {
            testButton.setTextColor(ThemeUtils.getThemeColor(testButton.getContext(), PreferenceResources.color.theme_color_secondary));
        } else {
            testButton.setTextColor(ThemeManager.isNightTheme(testButton.getContext()) ? getResources().getColor(PreferenceResources.color.night) : getResources().getColor(PreferenceResources.color.gray_dark));
        }
    }

    /**
     * Retrofit-style service for the zone lookup; the current account's access key is passed as a
     * query parameter.
     */
    @BaseUrl("https://app.videosite.example")
    interface ZoneService {
        @GET("/x/v2/display/zone")
        ApiCall<GeneralResponse<Zone>> getDisplayZone(@Query("access_key") String accessKey);
    }

    /**
     * Copies the arrays back to back in argument order. For example, lengths 3, 3 and 21 give 27
     * entries written at offsets 0, 3 and 6.
     */
    private String[] concatHosts(String[]... hosts) {
        int totalSize = 0;
        for (String[] array : hosts) {
            totalSize += array.length;
        }
        String[] result = new String[totalSize];
        int start = 0;
        for (String[] array : hosts) {
            System.arraycopy(array, 0, result, start, array.length);
            start += array.length;
        }
        return result;
    }

    /**
     * Returns null for a null error. Otherwise it returns an optional errno line (API 21+, when
     * the cause is an ErrnoException), then the class name, then the localized message, separated
     * by newlines.
     */
    private static String describeError(Throwable error) {
        String msg = null;

        if (error != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (error.getCause() instanceof ErrnoException) {
                    msg = "错误码： " + ((ErrnoException) error.getCause()).errno;
                }
            }

            // Without an errno line the text is just the class name and the message; a message
            // that is null prints as "null".
            msg = (msg == null ? "" : msg + "\n") + error.getClass().getName() + "\n" + error.getLocalizedMessage();
        }

        return msg;
    }

    /**
     * Linear exact-match search. host must be non-null because equals is called on it.
     */
    private static boolean containsHost(String[] hosts, String host) {
        boolean result = false;

        for (String h : hosts) {
            if (host.equals(h)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Keeps two result lists. buildGroups emits the full results as the first group with view type
     * 1 and the simple results with view type 0. An empty list adds no group, so the types must
     * stay in step with newItemViewHolder.
     */
    static class ResultAdapter extends GroupedAdapter {
        List<SimpleHostResult> simpleResults = new ArrayList<>();
        List<FullHostResult> fullResults = new ArrayList<>();

        @Override
        protected void buildGroups(GroupBuilder builder) {
            if (!fullResults.isEmpty()) {
                builder.addGroup(fullResults.size(), 1);
            }

            if (!simpleResults.isEmpty()) {
                builder.addGroup(simpleResults.size(), 0);
            }
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            CallbackViewHolder holder = null;

            // View types other than 0 and 1 return a null holder.
            switch (viewType) {
                case 0:
                    holder = SimpleHostViewHolder.create(parent, this);
                    break;
                case 1:
                    holder = FullHostViewHolder.create(parent, this);
                    break;
            }

            return holder;
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View view) {
            // The adapter position is rebased to the item's index inside its group, which then
            // indexes the list that matches the holder's type.
            position = getPositionInGroup(position);

            if (holder instanceof SimpleHostViewHolder) {
                ((SimpleHostViewHolder) holder).bindHostInfo(simpleResults.get(position));
            } else if (holder instanceof FullHostViewHolder) {
                ((FullHostViewHolder) holder).bindHostResult(fullResults.get(position));
            }
        }

        /**
         * Routes by runtime type. Any other object is dropped, but refresh still runs.
         */
        public void addResult(Object result) {
            if (result instanceof FullHostResult) {
                fullResults.add((FullHostResult) result);
            } else if (result instanceof SimpleHostResult) {
                simpleResults.add((SimpleHostResult) result);
            }

            refresh();
        }
    }

    /**
     * Outcome of the lookup and simple probe. A null address means the lookup failed, -1 in a time
     * field means not measured or failed, and toString shows the resolved address when there is
     * one, else the host name.
     */
    static class SimpleHostResult {
        String host;
        InetAddress address = null;
        int lookupTime = -1;
        int connectTime = -1;
        String speed = null;

        SimpleHostResult(String host) {
            this.host = host;
        }

        @Override
        public String toString() {
            return "{" +
                    (address == null ? host : address) +
                    ": lookupTime=" + lookupTime +
                    ", connectTime=" + connectTime +
                    (speed == null ? "" : ", speed=" + speed) +
                    '}';
        }
    }

    /**
     * Holds either an elapsed time or an error. A refused connection is stored as a time, see
     * tcpConnect.
     */
    static class ConnectResult {
        int costTime = -1;
        Throwable error = null;

        ConnectResult(int costTime) {
            this.costTime = costTime;
        }

        ConnectResult(Throwable error) {
            this.error = error;
        }
    }

    /**
     * Starts from the lookup fields of a SimpleHostResult; pingFull fills the rest. The -1
     * defaults remain when a step is skipped or fails.
     */
    static class FullHostResult {
        String host;
        InetAddress address = null;
        int lookupTime = -1;
        boolean pingSuccess = false;
        int pingCode = -1;
        int pingTime = -1;
        int httpTime = -1;
        int httpsTime = -1;
        Throwable httpError = null;
        Throwable httpsError = null;
        String speed = null;

        FullHostResult(SimpleHostResult result) {
            host = result.host;
            address = result.address;
            lookupTime = result.lookupTime;
        }

        @Override
        public String toString() {
            return "{" +
                    (address == null ? host : address) +
                    ": lookupTime=" + lookupTime +
                    ", ping=" + (pingSuccess ? "success(" : "false(") + pingTime + "ms" + ")" +
                    ", connectTimeHttp=" + httpTime + (httpError == null ? "" : ", http exception=" + describeError(httpError)) +
                    ", connectTimeHttps=" + httpsTime + (httpsError == null ? "" : ", https exception=" + describeError(httpsError)) +
                    ", speed=" + speed +
                    '}';
        }
    }

    /**
     * The process exit code of the shell ping; isSuccess treats only 0 as success.
     */
    static class PingResult {
        int exitCode = -1;
        int costTime = -1;
        public PingResult(int exitCode, int costTime) {
            this.exitCode = exitCode;
            this.costTime = costTime;
        }
        public boolean isSuccess() {
            return exitCode == 0;
        }
    }

    /**
     * Lets background callbacks ask whether the activity is gone without holding view state.
     */
    public interface DestroyChecker {
        boolean isDestroyed();
    }

    static class SimpleHostViewHolder extends CallbackViewHolder {

        TextView hostName;
        TextView hostIp;
        TextView resolvedTime;
        TextView spentTime;
        TextView speedView;

        public SimpleHostViewHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            hostName = (TextView) itemView.findViewById(PreferenceResources.id.host_name);
            hostIp = (TextView) itemView.findViewById(PreferenceResources.id.host_ip);
            resolvedTime = (TextView) itemView.findViewById(PreferenceResources.id.resolved_time);
            spentTime = (TextView) itemView.findViewById(PreferenceResources.id.spent_time);
            speedView = (TextView) itemView.findViewById(PreferenceResources.id.speed);
        }

        /**
         * An unresolved address shows the host name with failure text and dashes. Otherwise -1
         * times show as timeout text, and the speed row is hidden (GONE) when no speed was
         * measured.
         */
        void bindHostInfo(SimpleHostResult result) {
            if (result.address == null) {
                hostName.setText(result.host);
                hostIp.setText("域名查找失败");
                resolvedTime.setText("-");
                spentTime.setText("-");
            } else {
                hostName.setText(result.address.getHostName());
                hostIp.setText(result.address.getHostAddress());

                if (result.lookupTime == -1) {
                    resolvedTime.setText("超时");
                } else {
                    resolvedTime.setText(result.lookupTime + "ms");
                }

                if (result.connectTime == -1) {
                    spentTime.setText("超时");
                } else {
                    spentTime.setText(result.connectTime + "ms");
                }

                if (result.speed == null) {
                    speedView.setText("");
                    speedView.setVisibility(View.GONE);
                } else {
                    speedView.setText("download speed=" + result.speed);
                    speedView.setVisibility(View.VISIBLE);
                }
            }
        }

        static SimpleHostViewHolder create(ViewGroup parent, @NonNull ItemAdapter2 callback) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SimpleHostViewHolder(inflater.inflate(PreferenceResources.layout.bili_app_layout_list_item_test_ping, parent, false), callback);
        }
    }

    static class FullHostViewHolder extends CallbackViewHolder {

        TextView hostName;
        TextView hostIp;
        TextView resolvedTime;
        TextView pingTime;
        TextView httpTime;
        TextView httpsTime;
        TextView exceptionInfo;
        TextView speedView;

        FullHostViewHolder(View itemView, ItemAdapter2 callback) {
            super(itemView, callback);
            hostName = (TextView) itemView.findViewById(PreferenceResources.id.host_name);
            hostIp = (TextView) itemView.findViewById(PreferenceResources.id.host_ip);
            resolvedTime = (TextView) itemView.findViewById(PreferenceResources.id.resolved_time);
            pingTime = (TextView) itemView.findViewById(PreferenceResources.id.ping);
            httpTime = (TextView) itemView.findViewById(PreferenceResources.id.spent_time_http);
            httpsTime = (TextView) itemView.findViewById(PreferenceResources.id.spent_time_https);
            exceptionInfo = (TextView) itemView.findViewById(PreferenceResources.id.exception_info);
            speedView = (TextView) itemView.findViewById(PreferenceResources.id.speed);
        }

        /**
         * An unresolved address hides the speed and exception rows. Otherwise the ping line shows
         * the time on success or the exit code on failure (the code stays -1 when the ping process
         * never ran). A missing speed makes the row INVISIBLE, keeping its space.
         */
        void bindHostResult(FullHostResult result) {
            if (result.address == null) {
                hostName.setText(result.host);
                hostIp.setText("域名查找失败");
                resolvedTime.setText("-");
                pingTime.setText("-");
                httpTime.setText("-");
                httpsTime.setText("-");
                speedView.setVisibility(View.GONE);
                exceptionInfo.setVisibility(View.GONE);
            } else {
                hostName.setText(result.address.getHostName());
                hostIp.setText(result.address.getHostAddress());

                if (result.pingSuccess) {
                    pingTime.setText(String.format("ping success cost= %d ms", result.pingTime));
                } else {
                    pingTime.setText(String.format("ping fail with code: %d", result.pingCode));
                }

                if (result.lookupTime == -1) {
                    resolvedTime.setText("超时");
                } else {
                    resolvedTime.setText(result.lookupTime + "ms");
                }

                if (result.httpTime == -1) {
                    httpTime.setText("http超时");
                } else {
                    httpTime.setText("http time=" + result.httpTime + "ms");
                }

                if (result.httpsTime == -1) {
                    httpsTime.setText("https超时");
                } else {
                    httpsTime.setText("https time=" + result.httpsTime + "ms");
                }

                if (result.httpError == null && result.httpsError == null) {
                    exceptionInfo.setText("");
                    exceptionInfo.setVisibility(View.GONE);
                } else {
                    // Cleared first so the https text, which appends to the current text, starts
                    // empty when only the https error is set.
                    exceptionInfo.setText("");
                    if (result.httpError != null) {
                        exceptionInfo.setText("http error=" + describeError(result.httpError) + "\n");
                    }

                    if (result.httpsError != null) {
                        exceptionInfo.setText(exceptionInfo.getText() + "https error=" + describeError(result.httpsError));
                    }

                    exceptionInfo.setVisibility(View.VISIBLE);
                }

                if (result.speed == null) {
                    speedView.setText("");
                    speedView.setVisibility(View.INVISIBLE);
                } else {
                    speedView.setText("download speed=" + result.speed);
                    speedView.setVisibility(View.VISIBLE);
                }
            }
        }

        static FullHostViewHolder create(ViewGroup parent, @NonNull ItemAdapter2 callback) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FullHostViewHolder(inflater.inflate(PreferenceResources.layout.bili_app_layout_list_item_test_ping_complex, parent, false), callback);
        }
    }

    /**
     * Runs every probe one after another on the background thread. publishProgress hands each
     * result to the UI thread, and finished is set in onPostExecute.
     */
    class PingTask extends AsyncTask<String, Object, Void> {

        boolean finished = false;

        @Override
        protected void onPreExecute() {
            // The test button is disabled for the run; onFinished enables only the copy button, so
            // the test button stays disabled afterwards.
            progressBar.setVisibility(View.VISIBLE);
            testButton.setEnabled(false);
            testButton.setTextColor(ThemeManager.isNightTheme(testButton.getContext()) ? getResources().getColor(PreferenceResources.color.night) : getResources().getColor(PreferenceResources.color.gray_dark));
        }

        @Override
        protected Void doInBackground(String... hosts) {
            return pingHosts(hosts);
        }

        protected Void pingHosts(String... hosts) {
            // A fixed address is pinged first as a baseline. If the ping cannot run or exits
            // non-zero, a notice string is published and appended to the IP label before any host
            // is probed.
            PingResult cctvPing = execPing("203.107.1.65");
            if (cctvPing == null || !cctvPing.isSuccess()) {
                publishProgress("\n \u7f51\u7edc\u6682\u4e0d\u53ef\u8fbe\uff0c\u8bca\u65ad\u53ef\u80fd\u4f1a\u8f83\u8017\u65f6\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
            }
            for (String host : hosts) {
                Object result;
                // appHosts is checked before thirdPartyHosts, so overlap resolves to the full
                // probe.
                if (containsHost(appHosts, host)) {
                    result = pingFull(host);
                } else if (containsHost(thirdPartyHosts, host)) {
                    result = pingWithSpeed(host);
                } else {
                    result = pingSimple(host);
                }
                publishProgress(result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onFinished(aVoid);
        }

        protected void onFinished(Void aVoid) {
            // The flag is read by cancelPingTask. UI changes are skipped when the activity is
            // already destroyed.
            finished = true;
            if (!isDestroyed()) {
                copyButton.setEnabled(true);
                int color = ThemeUtils.getThemeColor(testButton.getContext(), PreferenceResources.color.theme_color_secondary);
                copyButton.setTextColor(color);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // A single String value is a notice for the IP label. Anything else is treated as a
            // result for the adapter, and only the first value is used.
            if (values.length == 1 && (values[0] instanceof String)) {
                localIpView.setText(localIpView.getText() + (String) values[0]);
            } else {
                resultAdapter.addResult(values[0]);
            }
        }

        /**
         * Resolves the host, then tries isReachable with a 1000 ms timeout and takes the elapsed
         * time. If that fails, it falls back to a port 80 TCP connect with a 2000 ms timeout. A
         * connect error leaves costTime at -1, which the row shows as a timeout.
         */
        private SimpleHostResult pingSimple(String host) {
            SimpleHostResult result = lookupHost(host);

            if (result.address != null) {
                try {
                    long start = SystemClock.elapsedRealtime();

                    if (result.address.isReachable(1000)) {
                        result.connectTime = (int) (SystemClock.elapsedRealtime() - start);
                    } else {
                        ConnectResult connectResult = tcpConnect(result.address, 80, 2000);
                        if (connectResult != null) {
                            result.connectTime = connectResult.costTime;
                        }
                    }
                } catch (IOException e) {
                    ErrorLogger2.logException(e);
                    result.connectTime = -1;
                }
            }

            return result;
        }

        private SimpleHostResult pingWithSpeed(String host) {
            // Port 443 makes measureDownloadSpeed use the https scheme.
            SimpleHostResult result = pingSimple(host);
            result.speed = measureDownloadSpeed(host, 443, 2000);
            return result;
        }

        private FullHostResult pingFull(String host) {
            SimpleHostResult simpleResult = lookupHost(host);
            FullHostResult result = new FullHostResult(simpleResult);

            // pingAddress returns null for an unresolved address, so the ping fields keep their
            // defaults.
            PingResult pingResult = pingAddress(result.address);

            if (pingResult != null) {
                result.pingSuccess = pingResult.isSuccess();
                result.pingCode = pingResult.exitCode;
                result.pingTime = pingResult.costTime;
            }

            // Both connects time out after 2000 ms and run only for a resolved address. HTTPS on
            // 443 is tried before HTTP on 80.
            if (result.address != null) {
                ConnectResult httpsResult = tcpConnect(result.address, 443, 2000);
                if (httpsResult != null) {
                    result.httpsTime = httpsResult.costTime;
                    result.httpsError = httpsResult.error;
                }

                ConnectResult httpResult = tcpConnect(result.address, 80, 2000);
                if (httpResult != null) {
                    result.httpTime = httpResult.costTime;
                    result.httpError = httpResult.error;
                }
            }

            // Runs even when the lookup failed, because it requests by host name and resolves on
            // its own; a failure then yields the timeout text.
            result.speed = measureDownloadSpeed(host, 80, 2000);

            return result;
        }

        /**
         * Always returns a result, even if resolution fails; the address stays null and lookupTime
         * -1 on UnknownHostException.
         */
        @NotNull
        private SimpleHostResult lookupHost(String host) {
            SimpleHostResult result = new SimpleHostResult(host);

            try {
                // Clears InetAddress's cache by reflection so the timed lookup below is a fresh
                // resolution rather than a cache hit. Any reflective failure is ignored, and the
                // lookup then proceeds with the cache as is.
                Method clearDnsCache = InetAddress.class.getDeclaredMethod("clearDnsCache");
                clearDnsCache.invoke(null);
            } catch (Exception e) {
                // Ignore.
            }

            long startTime = SystemClock.elapsedRealtime();
            try {
                result.address = InetAddress.getByName(host);
                result.lookupTime = (int) (SystemClock.elapsedRealtime() - startTime);
            } catch (UnknownHostException ignore) {
            }
            return result;
        }

        private PingResult pingAddress(InetAddress addr) {
            String address = null;
            PingResult result = null;

            if (addr != null) {
                // The numeric address is used so the ping does not resolve again; the host name is
                // a fallback.
                if ((address = addr.getHostAddress()) == null) {
                    address = addr.getHostName();
                }

                result = execPing(address);
            }
            return result;
        }

        /**
         * Runs the shell ping with 3 packets and a 5-second reply wait, then blocks until it
         * exits. The cost covers the whole process run, not one round trip. It returns null when
         * the address is null or exec or waitFor fails, for example when cancellation interrupts
         * the thread. The process is destroyed in every case.
         */
        private PingResult execPing(String address) {
            PingResult result = null;
            Process ping = null;

            if (address != null) {
                long start = SystemClock.elapsedRealtime();
                try {
                    ping = Runtime.getRuntime().exec("ping -c 3 -W 5 " + address);
                    result = new PingResult(ping.waitFor(), (int) (SystemClock.elapsedRealtime() - start));
                } catch (InterruptedException | IOException e) {
                    ErrorLogger2.logException(e);
                } finally {
                    if (ping != null) {
                        ping.destroy();
                    }
                }
            }
            return result;
        }

        /**
         * Issues a GET to scheme plus host, with 6-second connect and read timeouts and caching
         * bypassed. It reads 8 KiB chunks until the stream ends or minDuration ms pass, then
         * reports kB/s. For example, 512000 bytes in 2000 ms gives 512000*1000/1024/2000 =
         * 250kB/s. An HTTP error status is still measured, while any exception or a null body
         * returns the timeout text.
         */
        private String measureDownloadSpeed(String host, int port, long minDuration) {
            Response response = null;
            ResponseBody body;
            int te = 0;
            int read;
            InputStream is;
            long total = 0;
            long startTime;
            final int buffer_size = 1024 * 8;
            byte[] buffer = new byte[buffer_size];
            String url;

            try {
                url = port == 443 ? "https://" : "http://";
                response = HttpClientHolder.newBuilder().connectTimeout(6L, TimeUnit.SECONDS).readTimeout(6L, TimeUnit.SECONDS).build().newCall(new Request.Builder().cacheControl(CacheControl.FORCE_NETWORK).url(url + host).build()).execute();
                body = response.body();

                if (body != null) {
                    is = body.byteStream();

                    // Timing starts after the response headers arrive, so connection setup does
                    // not count toward the rate.
                    startTime = System.currentTimeMillis();
                    while ((read = is.read(buffer)) != -1) {
                        total += read;
                        te = (int) (System.currentTimeMillis() - startTime);
                        if (te >= minDuration) {
                            break;
                        }
                    }

                    // te stays 0 for an empty body or a stream that ends within the same
                    // millisecond. Clamping it to 1 avoids dividing by zero, and an empty body
                    // then reports 0kB/s.
                    if (te == 0) {
                        te = 1;
                    }

                    float speed = (total * 1000f / 1024f / te);

                    BLog.w("PingTestActivity", String.format("host: %s, length: %s, cost_time: %d", host, total, te));
                    return String.valueOf(Math.round(speed)) + "kB/s";
                }

                return "超时";
            } catch (Exception e) {
                return "超时";
            } finally {
                if (response != null) {
                    // Closing the response releases the connection even when the loop stopped
                    // early.
                    response.close();
                }
            }
        }

        /**
         * Times a single TCP connect. Success records the elapsed time. On API 21+, a cause of
         * ECONNREFUSED also records a time, because a refusal still proves a round trip to the
         * host. Every other failure records the exception and leaves costTime at -1.
         */
        private ConnectResult tcpConnect(@NonNull InetAddress addr, int port, int timeout) {
            ConnectResult result = null;
            long start = SystemClock.elapsedRealtime();
            Socket socket = new Socket();

            try {
                socket.connect(new InetSocketAddress(addr, port), timeout);

                if (socket.isConnected()) {
                    result = new ConnectResult((int) (SystemClock.elapsedRealtime() - start));
                }
            } catch (Exception exception) {
                Throwable cause = exception.getCause();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && cause instanceof ErrnoException) {
                    if (((ErrnoException) cause).errno == OsConstants.ECONNREFUSED) {
                        result = new ConnectResult((int) (SystemClock.elapsedRealtime() - start));
                    } else {
                        result = new ConnectResult(exception);
                    }
                } else {
                    result = new ConnectResult(exception);
                }
            } finally {
                // The socket is closed only when the connect succeeded.
                if (socket.isConnected()) {
                    try {
                        socket.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            return result;
        }

        /**
         * Read on the UI thread by cancelPingTask; it turns true only after onPostExecute.
         */
        boolean isFinished() {
            return finished;
        }
    }
}
