/*
 * Reads device advertising identifiers through MdidSdk and caches them both in memory and in
 * DeviceIdStore under the msa_* keys. init must run once before fetchIds does anything. fetchIds
 * starts the SDK, and the SDK's listener fills the four id fields, stores them and reports to the
 * callback. needsVersionRefresh tells callers whether to fetch again: it returns false once an
 * oaid is known, and otherwise true when the app id recorded by saveAppVersion differs from the
 * current one. release tears down the SDK instance so a later fetchIds builds a new one.
 */
package com.bilibili.lib.biliid.internal.fingerprint

import android.content.Context
import android.text.TextUtils
import app.player.DeviceIdStore
import app.player.ErrorReporter2
import com.bilibili.base.BiliPreferences
import com.bilibili.lib.biliid.utils.BiliIdManager
import com.bun.miitmdid.core.ErrorCode
import com.bun.miitmdid.core.IIdentifierListener
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdk
import com.bun.miitmdid.supplier.IdSupplier

object OaidHelper {
    /**
     * Set by init whether JLibrary.InitEntry returns or throws an Error; fetchIds and release do
     * nothing while it is false.
     */
    private var initialized = false
    /**
     * Created lazily by fetchIds and reused by later calls; release sets it back to null.
     */
    private var sdk: MdidSdk? = null

    /**
     * Written from DeviceIdStore in needsVersionRefresh or from the SDK supplier in fetchIds, with
     * values taken as returned.
     */
    var udid: String? = ""
    var oaid: String? = ""
    var vaid: String? = ""
    var aaid: String? = ""
    /**
     * In-memory copy of the last recorded app id, loaded lazily by needsVersionRefresh.
     */
    private var appVersionChecked: String? = ""

    /**
     * Returns false when an oaid is in memory, or when one can be restored from DeviceIdStore; in
     * that case the other three ids are restored with it. Otherwise it compares the current app id
     * with the recorded one. For example, a recorded "100" and a current "101" give true, which
     * means the ids should be fetched again.
     */
    @JvmStatic
    fun needsVersionRefresh(context: Context): Boolean {
        if (!TextUtils.isEmpty(oaid)) {
            return false
        }
        oaid = DeviceIdStore.getInstance().getCustomValue("msa_oaid")
        if (!TextUtils.isEmpty(oaid)) {
            udid = DeviceIdStore.getInstance().getCustomValue("msa_udid")
            vaid = DeviceIdStore.getInstance().getCustomValue("msa_vaid")
            aaid = DeviceIdStore.getInstance().getCustomValue("msa_aaid")
            return false
        }
        val currentVersion = BiliIdManager.requireInstance()!!.getAppId().toString()
        // Preferences are read first, and DeviceIdStore only when preferences give nothing; once
        // non-empty, the cached value is not read again in this process.
        if (TextUtils.isEmpty(appVersionChecked)) {
            appVersionChecked = BiliPreferences.getSharedPreferences(context).getString("msa_app_versin_checked", "")
        }
        if (TextUtils.isEmpty(appVersionChecked)) {
            appVersionChecked = DeviceIdStore.getInstance().getCustomValue("msa_app_versin_checked")
        }
        return currentVersion != appVersionChecked
    }

    /**
     * Records the current app id before loading the library, so a later needsVersionRefresh treats
     * this app id as checked even if loading fails; an Error from InitEntry is reported and
     * initialization still counts as done.
     */
    @JvmStatic
    fun init(context: Context) {
        if (!initialized) {
            saveAppVersion(context)
            try {
                JLibrary.InitEntry(context)
            } catch (e: Error) {
                saveAppVersion(context)
                ErrorReporter2.report(e)
            }
            initialized = true
        }
    }

    /**
     * Does nothing before init. Any Error thrown while starting the SDK is reported and passed to
     * onFailure with code -1.
     */
    @JvmStatic
    fun fetchIds(context: Context, callback: FingerprintCallback?) {
        try {
            if (initialized) {
                saveAppVersion(context)
                if (sdk == null) {
                    sdk = MdidSdk()
                }
                // The listener can fire after this call returns. When the supplier is non-null, it
                // copies the ids into the fields and DeviceIdStore and then shuts the supplier
                // down. It calls onSuccess even when the supplier is null, and then passes the
                // fields' previous values.
                val errorCode = sdk!!.InitSdk(context, object : IIdentifierListener {
                    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {
                        supplier?.let {
                            udid = it.udid
                            oaid = it.oaid
                            vaid = it.vaid
                            aaid = it.aaid
                            DeviceIdStore.getInstance().setCustomValue("msa_udid", udid)
                            DeviceIdStore.getInstance().setCustomValue("msa_oaid", oaid)
                            DeviceIdStore.getInstance().setCustomValue("msa_vaid", vaid)
                            DeviceIdStore.getInstance().setCustomValue("msa_aaid", aaid)
                            it.shutDown()
                        }
                        callback?.onSuccess(isSupport, udid, oaid, vaid, aaid)
                    }
                })
                // A zero code and INIT_ERROR_RESULT_DELAY are not reported here; any other code
                // goes to onFailure with no message.
                if (callback != null && errorCode != 0 && errorCode != ErrorCode.INIT_ERROR_RESULT_DELAY) {
                    callback.onFailure(errorCode, null)
                }
            }
        } catch (e: Error) {
            if (callback != null) {
                callback.onFailure(-1, e.message)
            }
            ErrorReporter2.report(e)
        }
    }

    /**
     * Runs only for an initialized helper with an SDK instance; if UnInitSdk throws an Error, the
     * instance is kept.
     */
    @JvmStatic
    fun release() {
        if (initialized && sdk != null) {
            try {
                sdk!!.UnInitSdk()
                sdk = null
            } catch (e: Error) {
                ErrorReporter2.report(e)
            }
        }
    }

    /**
     * Writes the app id under the same key to both places needsVersionRefresh reads; commit writes
     * the preference synchronously.
     */
    @JvmStatic
    private fun saveAppVersion(context: Context) {
        val currentVersion = BiliIdManager.requireInstance()!!.getAppId().toString()
        DeviceIdStore.getInstance().setCustomValue("msa_app_versin_checked", currentVersion)
        BiliPreferences.getSharedPreferences(context)
            .edit()
            .putString("msa_app_versin_checked", currentVersion)
            .commit()
    }
}
