/*
 * Keeps the values of chosen public fields of an object in memory and in a cache-directory file,
 * so they can be put back onto a new instance after that object passes through a Bundle.
 * cacheFields reads the fields by reflection and stores them under the identity hash of the name
 * array. It records that hash and the names in the Bundle, then starts a background write.
 * restoreFields takes the values back out once and sets them by name. loadFromFile refills memory
 * and the Bundle from the file when memory no longer holds the entry; the file write and load are
 * synchronized on the instance.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import tv.danmaku.android.log.BLog;

public class BundleManager {
	private static final String TAG = "BundleManager";

	/**
	 * Prefix joined with a cache key to name the Bundle entry that holds the field-name array.
	 */
	private static final String KEY_KEY_BUNDLE_MANAGER_FILEDS = "bundle_key_bundle_manager_fileds_";
	private static final String KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE = "bundle_key_bundle_manager_fileds_array_hashcode";
	private static BundleManager instance;

	public static BundleManager getInstance() {
		if (instance == null)
			instance = new BundleManager();
		return instance;
	}

	/**
	 * Maps the identity hash of a field-name array to the Object[] of values read for it, in the
	 * same order as the names.
	 */
	private SparseArray<Object> objects;

	public BundleManager() {
		this.objects = new SparseArray<Object>();
	}

	public void cacheFields(Context context, Bundle bundle, Object target, String[] bundleFiledName) {
		// A missing key reads as 0 and forces a fresh collect, as does a hash whose values
		// restoreFields already took; clear() drops every earlier entry before the new one is
		// added.
		int lastHash = bundle.getInt(KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE, 0);
		if (lastHash == 0 || !hasCached(lastHash)) {
			clear();
			collectFields(context, target, bundleFiledName);
			// The key is the identity hash of the array object, not of its contents, so a caller
			// that passes a new array each time gets a new key.
			bundle.putInt(KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE, System.identityHashCode(bundleFiledName));
			bundle.putStringArray(KEY_KEY_BUNDLE_MANAGER_FILEDS + System.identityHashCode(bundleFiledName), bundleFiledName);
		}
	}

	public boolean restoreFields(Bundle bundle, Object target) {
		if (bundle != null && target != null && bundle.containsKey(KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE)) {
			int hashcode = bundle.getInt(KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE);
			if (hashcode != 0) {
				String[] filed = bundle.getStringArray(KEY_KEY_BUNDLE_MANAGER_FILEDS + hashcode);
				// The entry is removed from memory and its name array from the Bundle before any
				// field is set, so each cached set of values can be restored only once.
				Object[] objs = (Object[]) getCached(hashcode);
				removeCached(hashcode, bundle);
				if (objs != null && filed != null
						&& objs.length == filed.length && filed.length > 0) {
					Class<?> clazz = target.getClass();
					int restored = 0;
					for (int i = 0; i < filed.length; i++) {
						String key = filed[i];
						Object obj = objs[i];
						// Null values are skipped and not counted, so a single null or failed
						// field makes the result false; for example, one name whose value is null
						// gives restored 0 against length 1.
						if (obj != null) {
							try {
								// getField finds only public fields, including inherited ones.
								Field field = clazz.getField(key);
								field.setAccessible(true);
								field.set(target, obj);
								restored++;
							} catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
								continue;
							}
						}
					}
					return restored == filed.length;
				}
			}
		}
		return false;
	}

	private boolean hasCached(int hashcode) {
		return objects.indexOfKey(hashcode) > -1;
	}

	private synchronized Object getCached(int hashcode) {
		return objects.get(hashcode);
	}

	private synchronized void removeCached(int hashcode, Bundle bundle) {
		objects.remove(hashcode);
		bundle.remove(KEY_KEY_BUNDLE_MANAGER_FILEDS + hashcode);
	}

	public synchronized void clear() {
		objects.clear();
	}

	private synchronized void putCached(int hashcode, Object value) {
		objects.put(hashcode, value);
	}

	private void collectFields(Context context, Object target, String[] bundleFiledName) {
		Object[] values = new Object[bundleFiledName.length];
		for (int i = 0; i < bundleFiledName.length; i++) {
			String key = bundleFiledName[i];
			Class<?> clazz = target.getClass();
			try {
				Field field = clazz.getField(key);
				// A failed lookup is logged and leaves that slot null, which later makes
				// restoreFields return false.
				values[i] = field.get(target);
			} catch (NoSuchFieldException e) {
				BLog.e(TAG, e);
			} catch (IllegalAccessException e) {
				BLog.e(TAG, e);
			} catch (IllegalArgumentException e) {
				BLog.e(TAG, e);
			}
		}

		putCached(System.identityHashCode(bundleFiledName), values);
		// The write runs on its own thread; because writeToFile is synchronized, it is ordered
		// against loadFromFile.
		persistAsync(context, System.identityHashCode(bundleFiledName), bundleFiledName, values);
	}

	private void persistAsync(final Context context, final int hash, final String[] keys, final Object[] values) {
		new Thread("serializeAsync") {
			@Override
			public void run() {
				writeToFile(context, hash, keys, values);
			}
		}.start();
	}

	private synchronized boolean writeToFile(Context context, int hash, String[] keys, Object[] values) {
		boolean success = true;
		// Data goes to a uniquely named temp file first and replaces the cache file by rename only
		// after a complete write, so a failed write leaves no partial file behind.
		File outFile = newTempFile(context);
		if (outFile.exists()) {
			outFile.delete();
		}
		// With no values, nothing is written and true is returned, and any existing cache file is
		// kept.
		if (values == null || values.length == 0) {
			return success;
		}
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			out = new ObjectOutputStream(fos);
			// The record layout is hash, names, values, and loadFromFile reads them back in this
			// order. Every value must be serializable, or the write fails with an IOException and
			// the temp file is deleted.
			out.writeInt(hash);
			out.writeObject(keys);
			out.writeObject(values);
		} catch (IOException | NullPointerException e) {
			success = false;
		} finally {
			closeQuietly(out);
			closeQuietly(fos);
		}
		if (success) {
			File cacheFile = cacheFile(context);
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
			success = outFile.renameTo(cacheFile);
		}
		if (!success) {
			outFile.delete();
		}

		return success;
	}

	public synchronized boolean loadFromFile(Context context, Bundle bundle) {
		File src = cacheFile(context);
		if (!src.exists()) {
			return false;
		}

		long lastModified = src.lastModified();
		long now = System.currentTimeMillis();
		// Files older than 20 hours are discarded: a file written 21 hours ago is 75,600,000 ms
		// old, which is over the 72,000,000 ms limit, so it is deleted.
		if ((now - lastModified) > DateUtils.HOUR_IN_MILLIS * 20) {
			src.delete();
			return false;
		}

		int hash = 0;
		ObjectInputStream in = null;
		FileInputStream fis = null;
		String[] keys = null;
		Object[] values = null;
		boolean success = true;
		try {
			fis = new FileInputStream(src);
			in = new ObjectInputStream(fis);
			hash = in.readInt();
			keys = (String[]) in.readObject();
			values = (Object[]) in.readObject();
		} catch (Exception e) {
			success = false;
			ErrorReporter2.report(e);
		} finally {
			closeQuietly(fis);
			closeQuietly(in);
		}

		if (!success || values == null) {
			return false;
		}
		// Filling memory and the Bundle under the stored hash lets a following restoreFields find
		// the values as if cacheFields had just run.
		putCached(hash, values);
		bundle.putInt(KEY_BUNDLE_MANAGER_FILEDS_ARRAY_HSHCODE, hash);
		bundle.putStringArray(KEY_KEY_BUNDLE_MANAGER_FILEDS + hash, keys);
		return true;
	}

	private File newTempFile(Context context) {
		return new File(context.getCacheDir(), ".objects." + System.nanoTime() + ".tmp");
	}

	private File cacheFile(Context context) {
		return new File(context.getCacheDir(), ".objects.cache");
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;

		try {
			closeable.close();
		} catch (IOException e) {
			// ignore
		}

	}
}
