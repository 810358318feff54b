/*
 * Maps numeric channel types to push registries, and device checks to types. createRegistry builds
 * the registry for a type and falls back recursively to the selector's default type when the type
 * is unknown or a required config's prepare returns false. disableOtherChannels turns off the
 * components of every channel but the chosen one. createChannelSelector probes the device in a
 * fixed priority order, and getChannelName gives each type's label.
 */
package com.bilibili.lib.push;

import android.content.Context;
import android.support.annotation.NonNull;

import app.player.DeviceCompat2;
import app.player.HuaweiDetector;
import app.player.StatusBarHelper;

import com.vivo.push.PushClient;

class PushRegistryFactory {

    @NonNull
    static PushRegistry createRegistry(@NonNull PushHost host, int type) {
        PushChannelProvider channelProvider = PushSdk.getChannelProvider();
        Context context = host.getContext();
        PushRegistry registry;
        // Only the Xiaomi and Oppo branches depend on prepare succeeding; the Huawei, JPush and
        // Vivo branches call prepare and build the registry regardless of its result.
        if (type == 2
                && channelProvider.getXiaomiConfig().prepare(context)) {
            registry = new XiaomiPushRegistry(host, channelProvider.getXiaomiConfig());
        } else if (type == 3) {
            channelProvider.getHuaweiConfig().prepare(context);
            registry = new HuaweiPushRegistry(host);
        } else if (type == 6) {
            channelProvider.getJPushConfig().prepare(context);
            registry = new JPushRegistry(host, channelProvider.getNotificationIcon());
        } else if (type == 5
                && channelProvider.getOppoConfig().prepare(context)) {
            registry = new OppoPushRegistry(context, host, channelProvider.getOppoConfig());
        } else if (type == 8) {
            channelProvider.getVivoConfig().prepare(context);
            registry = new VivoPushRegistry(host);
        } else {
            int defaultType = channelProvider.getChannelSelector().getDefaultType();
            // 避免死循环
            if (defaultType == type) {
                registry = new EmptyPushRegistry();
            } else {
                registry = createRegistry(host, defaultType);
            }
        }
        return registry;
    }


    static void disableOtherChannels(@NonNull Context context, int type, int oldType, boolean force) {
        // Each channel other than type is disabled, but oldType is skipped unless force is set;
        // for example, type 6 with oldType 3 and force false disables 2, 5 and 8 and leaves 3
        // enabled.
        if (type != 2 && (oldType != 2 || force)) {
            PushUtils.setComponentsEnabled(context, false, XiaomiPushRegistry.receivers);
        }
        if (type != 3 && (oldType != 3 || force)) {
            PushUtils.setComponentsEnabled(context, false, HuaweiPushRegistry.receivers);
        }
        if (type != 6 && (oldType != 6 || force)) {
            PushUtils.setComponentsEnabled(context, false, JPushRegistry.receivers);
        }
        if (type != 5 && (oldType != 5 || force)) {
            PushUtils.setComponentsEnabled(context, false, OppoPushRegistry.receivers);
        }
        if (type != 8 && (oldType != 8 || force)) {
            PushUtils.setComponentsEnabled(context, false, VivoPushRegistry.receivers);
        }
    }

    static PushChannelSelector createChannelSelector() {
        return new PushChannelSelector() {
            @Override
            public int selectType(@NonNull Context context) {
                int type;
                // The first matching check wins, so a device passing several checks gets the
                // earliest type; if none match, the default type 6 is used.
                if (HuaweiDetector.isHuawei()) {
                    type = 3;
                } else if (StatusBarHelper.isMiui()) {
                    type = 2;
                } else if (DeviceCompat2.prefersJPush()) {
                    type = 6;
                } else if (com.coloros.mcssdk.PushManager.isSupportPush(context)) {
                    type = 5;
                } else if (PushClient.getInstance(context).isSupport()) {
                    type = 8;
                } else {
                    type = getDefaultType();
                }
                return type;
            }

            @Override
            public int getDefaultType() {
                return 6;
            }
        };
    }

    @NonNull
    static String getChannelName(int type) {
        String name;
        switch (type) {
            case 2:
                name = "xiaomi";
                break;
            case 3:
                name = "huawei";
                break;
            case 6:
                name = "jiguang";
                break;
            case 5:
                name = "oppo";
                break;
            case 8:
                name = "vivo";
                break;
            default:
                name = "empty";
                break;
        }
        return name;
    }

}
