/*
 * Builds pipe-separated log lines and posts them as text/plain bodies through DataLogClient from a
 * HandlerFactory-scheduled task. setProvider supplies the context and a ReportInfoProvider. Until
 * it runs, the user id is 0, the channel is "other" and each line gets a random session id. A line
 * carries the source type, a millisecond timestamp, the version tag, event type, user id, a fixed
 * user-agent, two empty fields, platform, channel, session id, the entity id and the timestamp
 * again.
 */
package app.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

import com.bilibili.base.AppHolder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class LogReporter {
    /**
     * Public and mutable; setProvider replaces this field and appContext together.
     */
    public static ReportInfoProvider provider;

    public static Context appContext;

    public static void setProvider(Context context, ReportInfoProvider reportInfoProvider) {
        appContext = context;
        provider = reportInfoProvider;
    }

    /**
     * 在后台线程拼接并上报一条日志
     * @param sourceType   日志来源
     * @param eventType    log的event类型
     * @param entityId1    附加信息
     */
    public static void sendLog(final String sourceType, final String eventType, final String entityId1) {

        // Building and sending both happen inside the scheduled task, so the timestamp reflects
        // when the task runs, not when sendLog was called.
        HandlerFactory.schedule(1, new Runnable() {
            @Override
            public void run() {
                String logString = buildLogLine(sourceType, eventType, entityId1);
                RequestBody body = RequestBody.create(MediaType.parse("text/plain"),logString);
                DataLogClient.getInstance().sendEvent(body);
            }
        });
    }

    /**
     * 拼接一行上报日志，字段以 | 分隔，末尾是客户端毫秒时间戳
     */
    public static String buildLogLine(final String sourceType,final String eventType, final String entityId1) {
        StringBuilder sb = new StringBuilder();
        // No separator follows sourceType, so it runs straight into the timestamp and the package
        // tag: source "s", time 123 and tag "1.0.5" give "s1231.0.5|".
        sb.append(sourceType);
        long timestamp = System.currentTimeMillis();
        sb.append(timestamp);

        sb.append(getPackageTag()).append("|"); // packageTag
        sb.append(eventType).append("|"); //event type
        if (provider != null) {
            sb.append(provider.getUserId(appContext)).append("|");
        } else {
            sb.append(0).append("|");
        }
        // Fixed user-agent field; the two bare separators after it leave two empty fields.
        sb.append("Mozilla/5.0 NorraRiaDroid/2.0.0 norraria").append("|");//UA
        sb.append("|");
        sb.append("|");
        sb.append("android").append("|"); // platform android
        // A null appContext yields "other".
        sb.append(getChannelName(appContext)).append("|"); // blue/blink/bilibili/other

        if (provider != null) {
            sb.append(provider.getSessionId()).append("|"); //session id
        } else {
            // A new UUID per line, so lines built without a provider never share a session id.
            sb.append(UUID.randomUUID().toString()).append("|"); //session id
        }
        sb.append(entityId1).append("|");
        // The same timestamp ends the line, with no trailing separator.
        sb.append(timestamp);
        return sb.toString();
    }

    public static String getPackageTag() {
        StringBuilder temp = new StringBuilder();
        if (AppHolder.getApplication().getApplicationContext() != null) {
            temp.append(getVersionName(AppHolder.getApplication().getApplicationContext()))
                    .append(".")
                    .append(getVersionCode(AppHolder.getApplication().getApplicationContext()));
        }
        return temp.toString();
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays "Unknown" when the package lookup fails.
        String versionName = "Unknown";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        // Stays 1 when the package lookup fails.
        int versionCode = 1;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Maps known package names to channel tags; a null context or any other package gives "other".
     */
    public static String getChannelName(Context context) {
        String packageName = context != null? context.getPackageName():"";
        if (packageName.equals("com.bilibili.app.blue")) {
            return "blue";
        } else if (packageName.equals("com.bilibili.bilibililive")) {
            return "blink";
        } else if (packageName.equals("tv.danmaku.bili")) {
            return "bilibili";
        } else {
            return "other";
        }
    }

    /**
     * While set, supplies the session id and user id written into every line.
     */
    public interface ReportInfoProvider {
        String getSessionId();
        long getUserId(Context context);
    }
}
