/*
 * Collects network and phone identity facts into one string map: the interfaces that are up, the
 * connection type, SIM and cell data, device identifiers and the Wi-Fi MAC. collectNetwork runs
 * four collectors in order, and each writes into the same HashMap. The cell, imei, imsi and iccid
 * keys appear only when the matching runtime permission is held, so readers must tolerate their
 * absence. Cell data becomes a JSON string through CellInfo on API 17 and later, or through the
 * legacy CellLocation before that. Errors are logged, and whatever was written before the failure
 * stays.
 */
package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.telephony.CellIdentityCdma
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import app.player.DeviceIdentifier
import app.player.NetworkMonitor
import com.bilibili.base.BiliContext
import com.bilibili.lib.biliid.utils.IdUtils
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.net.NetworkInterface
import java.util.Collections

@Suppress("MissingPermission")
object NetworkInfo2 {

    @SuppressLint("MissingPermission")
    fun collectNetwork(): Map<String, String> {
        // The `!!` throws if no application is set, and collectNetwork does not catch that.
        val app = BiliContext.application!!
        return HashMap<String, String>().apply {
            put("net", collectInterfaces())
            put("network", networkType())
            putTelephonyInfo(app, this)
            putMacAddress(app, this)
        }
    }

    /**
     * Only interfaces that are up are kept. Each becomes NetworkInterfaceInfo(name, comma-joined
     * host addresses, colon-separated hex MAC), with "" for any part that is null. The list is
     * rendered through each entry's toString inside brackets, so no interfaces gives "[]". An
     * exception midway keeps the interfaces already added.
     */
    private fun collectInterfaces(): String {
        val infos = ArrayList<NetworkInterfaceInfo>()
        try {
            NetworkInterface.getNetworkInterfaces()?.let { Collections.list(it) }?.filter { it.isUp }?.forEach {
                val name = it.displayName ?: ""
                val ip = it.inetAddresses?.let { line ->
                    Collections.list(line).joinToString(",") { ia -> ia.hostAddress }
                } ?: ""
                val mac = it.hardwareAddress?.let { bytes -> with(IdUtils) { bytes.toHexWithColons() } }
                        ?: ""
                infos.add(NetworkInterfaceInfo(name, ip, mac))
            }
        } catch (t: Throwable) {
            BLog.e("biliid.network", t.cause)
        }
        return infos.joinToString(prefix = "[", postfix = "]") { "$it" }
    }

    private fun networkType(): String {
        // Codes 1, 2, 3 and 5 map to named types. Every other value, including 4, falls to
        // "OTHERNET".
        return when (NetworkMonitor.getInstance().networkType) {
            1 -> "WIFI"
            2 -> "CELLULAR"
            3 -> "OFFLINE"
            5 -> "ETHERNET"
            else -> "OTHERNET"
        }
    }

    @SuppressLint("MissingPermission")
    private fun putTelephonyInfo(context: Context, into: HashMap<String, String>) {
        try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                    ?.also { telephonyManager: TelephonyManager ->
                        run {
                            val simState = telephonyManager.simState
                            into["sim"] = simState.toString()
                            into["oid"] = telephonyManager.simOperator ?: ""
                            if (IdUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                val json = when {
                                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> {
                                        // Only the first reported cell is serialized. A null or
                                        // empty list, or an unsupported cell type, stores "".
                                        telephonyManager.allCellInfo?.firstOrNull()
                                                ?.let { cell ->
                                                    cellInfoJson(cell)
                                                } ?: ""
                                    }
                                    else -> {
                                        telephonyManager.cellLocation?.let { cell ->
                                            cellLocationJson(cell)
                                        } ?: ""
                                    }
                                }
                                into["cell"] = json
                            }
                            if (IdUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                                into["imei"] = readDeviceId(telephonyManager)
                                into["imsi"] = telephonyManager.subscriberId ?: ""
                                into["iccid"] = telephonyManager.simSerialNumber ?: ""
                            }
                        }
                    }
        } catch (e: Exception) {
            BLog.e("biliid.network", e.message)
        }
    }


    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun cellInfoJson(info: CellInfo): String {
        return when {
            info is CellInfoGsm -> {
                info.cellIdentity?.let {
                    gsmCellIdentityJson(it)
                } ?: ""
            }
            info is CellInfoCdma -> {
                info.cellIdentity?.let {
                    cdmaCellIdentityJson(it)
                } ?: ""
            }
            info is CellInfoLte -> {
                info.cellIdentity?.let {
                    lteCellIdentityJson(it)
                } ?: ""
            }
            // The SDK check comes first and short-circuits, so the CellInfoWcdma type test only
            // runs on API 18 and later, where that class exists.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                    && info is CellInfoWcdma -> {
                info.cellIdentity?.let {
                    wcdmaCellIdentityJson(it)
                } ?: ""
            }
            else -> ""
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun gsmCellIdentityJson(gsm: CellIdentityGsm) = JSONObject().apply {
        put("lac", gsm.lac.toString())
        put("cid", gsm.cid.toString())
        put("type", "gsm")
    }.toString()

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun lteCellIdentityJson(lte: CellIdentityLte) = JSONObject().apply {
        put("ci", lte.ci.toString())
        put("pci", lte.pci.toString())
        put("tac", lte.tac.toString())
        put("type", "lte")
    }.toString()

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun cdmaCellIdentityJson(cdma: CellIdentityCdma) = JSONObject().apply {
        put("nid", cdma.networkId.toString())
        put("bid", cdma.basestationId.toString())
        put("type", "cdma")
    }.toString()

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun wcdmaCellIdentityJson(wcdma: CellIdentityWcdma) = JSONObject().apply {
        put("lac", wcdma.lac.toString())
        put("cid", wcdma.cid.toString())
        put("psc", wcdma.psc.toString())
        put("type", "wcdma")
    }.toString()

    /**
     * Legacy pre-API-17 path. It produces the same JSON shapes and "type" tags as the GSM and CDMA
     * serializers above, and "" for any other location class.
     */
    private fun cellLocationJson(location: CellLocation): String {
        return when (location) {
            is GsmCellLocation -> {
                JSONObject().apply {
                    put("lac", location.lac.toString())
                    put("cid", location.cid.toString())
                    put("type", "gsm")
                }.toString()
            }
            is CdmaCellLocation -> {
                JSONObject().apply {
                    put("nid", location.networkId.toString())
                    put("bid", location.baseStationId.toString())
                    put("type", "cdma")
                }.toString()
            }
            else -> ""
        }
    }

    @SuppressLint("MissingPermission")
    fun readDeviceId(telephonyManager: TelephonyManager): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val list = ArrayList<String>()
                telephonyManager.imei?.let { list.add(it) }
                telephonyManager.meid?.let { list.add(it) }
                list.filter { it.isNotBlank() }.joinToString()
            } else {
                @Suppress("DEPRECATION")
                telephonyManager.deviceId ?: ""
            }
        } catch (t: Throwable) {
            ""
        }
    }


    /**
     * Always writes the "mac" key, using "" when getWifiMac returns null.
     */
    fun putMacAddress(context: Context, result: HashMap<String, String>) {
        result["mac"] = DeviceIdentifier.getWifiMac(context) ?: ""
    }
}
