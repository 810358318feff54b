/*
 * Decides whether the player needs a compatibility mode from the SDK level, the supported ABI list
 * and, for armeabi-v7a, device capability checks on a TimelineWrapper instance.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.os.Build;

import app.player.AbiUtils;

import com.bilibili.commons.StringUtils;

public final class CompatModeChecker {

	public static boolean needsCompatMode() {
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
		}

		String[] cpuAbis = AbiUtils.getSupportedAbis();
		// ABIs are checked in the order returned and the first recognized one decides, so
		// ["arm64-v8a", "armeabi-v7a"] returns false, while ["armeabi"] alone is skipped and ends
		// in true.
		for (String abi : cpuAbis) {
			if (StringUtils.equals(abi, "x86") || StringUtils.equals(abi, "x86_64")
					|| StringUtils.equals(abi, "arm64-v8a")) {
				return false;
			}

			if (StringUtils.equals(abi, "armeabi-v7a")) {
				TimelineWrapper tw = TimelineWrapper.getInstance();

				// A null instance skips the capability checks, so the result is false.
				if ((tw != null)
						&& ((!tw.isSupported()) || tw.isLegacyDevice() || tw.isLowMemoryDevice() || tw.isSlowDevice())) {
					return true;
				}

				return false;
			}
		}

        // no known ABI found
		return true;
	}

}
