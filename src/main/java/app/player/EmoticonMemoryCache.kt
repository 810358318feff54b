/*
 * An in-memory emoticon cache holding one bucket per account-and-business key, each with a package
 * index and up to 20 package details. One read-write lock guards the bucket map: reads share it,
 * while puts and removals are exclusive. Writing a detail creates a bucket with an empty index if
 * needed, so details can be cached before any index arrives.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import android.util.LruCache
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

class EmoticonMemoryCache {
	private val buckets = HashMap<String, PackageBucket>()
	private val lock: ReadWriteLock = ReentrantReadWriteLock()

	fun getPackages(context: Context, business: String): List<EmoticonPackage>? {
		lock.readLock().lock()
		return try {
			buckets[CacheKeys.buildKey(context, business)]?.packages
		} finally {
			lock.readLock().unlock()
		}
	}

	fun getPackageDetail(context: Context, business: String, id: String): EmoticonPackageDetail? {
		lock.readLock().lock()
		return try {
			buckets[CacheKeys.buildKey(context, business)]?.getDetail(id)
		} finally {
			lock.readLock().unlock()
		}
	}

	fun putPackages(context: Context, business: String, pkgs: List<EmoticonPackage>) {
		lock.writeLock().lock()
		try {
			// An existing bucket keeps its cached details and only has its index replaced.
			buckets[CacheKeys.buildKey(context, business)]?.also {
				it.setPackages(pkgs)
			} ?: PackageBucket(pkgs).also {
				buckets[CacheKeys.buildKey(context, business)] = it
			}
			BLog.dfmt(LOG_TAG, "Saved %s packages to memory cache.", business)
		} finally {
			lock.writeLock().unlock()
		}
	}

	fun putPackageDetail(context: Context, business: String, pkg: EmoticonPackageDetail) {
		lock.writeLock().lock()
		try {
			(buckets[CacheKeys.buildKey(context, business)] ?: PackageBucket(null).also {
				buckets[CacheKeys.buildKey(context, business)] = it
			}).putDetail(pkg)
			BLog.dfmt(LOG_TAG, "Saved %s package(%s) to memory cache.", business, pkg.id)
		} finally {
			lock.writeLock().unlock()
		}
	}

	fun removePackage(context: Context, business: String, pkgId: String) {
		lock.writeLock().lock()
		try {
			buckets[CacheKeys.buildKey(context, business)]
					?.removeDetail(pkgId)
			BLog.dfmt(LOG_TAG, "Deleted %s package(%s) from memory cache.", business, pkgId)
		} finally {
			lock.writeLock().unlock()
		}
	}

	fun findEmote(context: Context, name: String, business: String): Emote? {
		// Walks the packages in index order and returns the first emote with a matching name.
		// Packages whose detail is not cached, or that are not in the index, are not searched.
		return lock.readLock().withLock {
			buckets[CacheKeys.buildKey(context, business)]
					?.let { bucket ->
						bucket.packages.firstNotNullOfOrNull { pkgIndex ->
							bucket.detailCacheAlias[pkgIndex.id]?.emotes
									?.firstOrNull { emote -> TextUtils.equals(emote.name, name) }
						}
					}
		}
	}

	companion object CacheKeys {
		private const val LOG_TAG = "emoticon.cache"

		// 按账号和业务区分缓存
		private fun buildKey(ctx: Context, business: String): String {
			// The account mid comes first, then the business: mid 42 and business "reply" give
			// "42-reply", so switching accounts reaches a different bucket.
			return String.format("%s-%s", BiliAccount.get(ctx).mid, business)
		}
	}

	private class PackageBucket(pkgIndex: List<EmoticonPackage>?) {
		private val packageList: ArrayList<EmoticonPackage> = ArrayList<EmoticonPackage>().also {
			if (pkgIndex != null) it.addAll(pkgIndex)
		}
		/**
		 * Holds at most 20 details; adding a 21st evicts the least recently used one.
		 */
		private val detailCache = LruCache<String, EmoticonPackageDetail>(20)
		val detailCacheAlias = detailCache
		/**
		 * Returns a copy, so callers cannot mutate the bucket's list outside the lock through this
		 * getter.
		 */
		val packages: List<EmoticonPackage>
			get() = ArrayList(packageList)

		fun getDetail(id: String): EmoticonPackageDetail? {
			return detailCache[id]
		}

		fun putDetail(detail: EmoticonPackageDetail?) {
			if (detail != null) detailCache.put(detail.id, detail)
		}

		fun setPackages(list: List<EmoticonPackage>?) {
			// A null list leaves the current index untouched instead of clearing it.
			if (list != null) {
				packageList.clear()
				packageList.addAll(list)
			}
		}

		fun removeDetail(pkgId: String) {
			detailCache.remove(pkgId)
		}
	}
}
