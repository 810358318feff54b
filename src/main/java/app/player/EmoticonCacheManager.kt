/*
 * Serves emoticon package indexes and details per business. It checks the memory cache first, then
 * falls back to disk through EmoticonStorage on a Bolts background thread, copying disk hits into
 * memory. Results loaded from disk are delivered on the UI thread. Saves update memory and disk in
 * the background, first discarding cached details whose modification time or access state no
 * longer matches the new index.
 */
package app.player

import android.content.Context
import android.text.TextUtils
import bolts.Task
import com.bilibili.app.comm.emoticon.model.Emote
import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.android.log.BLog

class EmoticonCacheManager(context: Context) {
	private val appContext: Context = context.applicationContext
	private val memoryCache = EmoticonMemoryCache()
	fun loadPackages(business: String): Task<List<EmoticonPackage>?> {
		// A memory hit returns an already completed task and skips the continuation below; only
		// the disk path is routed to the UI thread.
		return memoryCache.getPackages(appContext, business)?.let { pkgs ->
			BLog.dfmt(TAG, "Loaded %s packages from memory cache.", business)
			Task.forResult(pkgs)
		} ?: Task.callInBackground<List<EmoticonPackage>> {
			val pkgs = EmoticonStorage.loadPackages(appContext, business)
			if (pkgs != null) {
				BLog.dfmt(TAG, "Loaded %s packages from disk storage.", business)
				memoryCache.putPackages(appContext, business, pkgs)
			}
			return@callInBackground pkgs
		}.continueWith(PackageListContinuation, Task.UI_THREAD_EXECUTOR)
	}

	fun loadPackageDetail(business: String, id: String): Task<EmoticonPackageDetail?> {
		return memoryCache.getPackageDetail(appContext, business, id)?.let { detail ->
			BLog.dfmt(TAG, "Loaded %s package(%s) from memory cache.", business, id)
			Task.forResult(detail)
		} ?: Task.callInBackground<EmoticonPackageDetail> {
			EmoticonStorage.loadPackage(appContext, business, id)
					?.also { pkg ->
						BLog.dfmt(TAG, "Loaded %s package(%s) from disk storage.", business, id)
						memoryCache.putPackageDetail(appContext, business, pkg)
					}
		}.continueWith(DetailTaskContinuation, Task.UI_THREAD_EXECUTOR)
	}

	fun getCachedPackages(business: String): List<EmoticonPackage>? {
		return memoryCache.getPackages(appContext, business)
	}

	// 缓存表情包数据构建
	fun savePackages(business: String, pkgs: List<EmoticonPackage>?, details: List<EmoticonPackageDetail>?) {
		// An empty business or an empty index is ignored entirely, so no stale details are purged
		// either.
		if (TextUtils.isEmpty(business) || pkgs.isNullOrEmpty()) return
		// The index goes into memory synchronously, before the background work, so callers see it
		// immediately.
		memoryCache.putPackages(appContext, business, pkgs)
		Task.callInBackground {
			// Stale details are purged before the new ones are stored below, so a fresh detail
			// whose id also appears in pkgs is not deleted.
			for (ep in pkgs) {
				if (memoryCache.getPackageDetail(appContext, business, ep.id).isPackageChanged(ep)) {
					memoryCache.removePackage(appContext, business, ep.id)
				}
				if (EmoticonStorage.loadPackage(appContext, business, ep.id).isPackageChanged(ep)) {
					EmoticonStorage.deletePackage(appContext, business, ep.id)
				}
			}
			details?.forEach { detail ->
				memoryCache.putPackageDetail(appContext, business, detail)
				EmoticonStorage.savePackage(appContext, business, detail)
			}
			EmoticonStorage.savePackages(appContext, business, pkgs)
		}
	}

	// 缓存多个表情包详情数据
	fun saveDetails(business: String, details: List<EmoticonPackageDetail>?) {
		if (TextUtils.isEmpty(business) || details.isNullOrEmpty()) return
		Task.callInBackground {
			details.forEach { detail ->
				memoryCache.putPackageDetail(appContext, business, (detail))
				EmoticonStorage.savePackage(appContext, business, detail)
			}
		}
	}

	// 缓存表单数据删除
	fun deletePackage(business: String, pkgId: String) {
		if (TextUtils.isEmpty(business)) return
		memoryCache.removePackage(appContext, business, pkgId)
		Task.callInBackground {
			EmoticonStorage.deletePackage(appContext, business, pkgId)
		}
	}

	/**
	 * A cached mTime of 100 against a new one of 120 counts as changed. A missing detail also
	 * differs from any non-null mTime, and equal times fall through to the access check.
	 */
	private fun EmoticonPackageDetail?.isPackageChanged(ep: EmoticonPackage?): Boolean {
		return this?.mTime != ep?.mTime || this.hasAccessMismatch()
	}

	/**
	 * True only for a type 2 detail whose hasNoAccess() equals the current account's VIP flag, for
	 * example a VIP user holding a detail that reports no access.
	 */
	private fun EmoticonPackageDetail?.hasAccessMismatch(): Boolean {
		return this != null && this.type == 2 &&
				BiliAccount.get(BiliContext.application()).isVip == this.hasNoAccess()
	}

	fun findEmote(name: String, business: String): Emote? {
		return if (TextUtils.isEmpty(business)) null else memoryCache.findEmote(appContext, name, business)
	}

	companion object {
		private const val TAG = "emoticon.cache.mng"
	}
}
