package app.player

object DeviceInfoEncoder {

    /**
     * Only the keys listed below are read from main; any other key in main is dropped, and an
     * absent key leaves its field unset.
     */
    fun encode(buvidLocal: String, data: Data): ByteArray =
        RecordProtos.DeviceInfo.newBuilder().apply {
            data.main["sdkver"]?.let { sdkver = it }
            data.main["app_id"]?.let { appId = it }
            data.main["app_version"]?.let { appVersion = it }
            data.main["app_version_code"]?.let { appVersionCode = it }
            data.main["mid"]?.let { mid = it }
            data.main["chid"]?.let { chid = it }
            // Numeric fields are set only when the string parses; a non-numeric or overflowing
            // value is skipped silently instead of failing the encode.
            data.main["fts"]?.toLongOrNull()?.let { fts = it }
            // buvid always comes from the argument, so a "buvid" entry in main is never used.
            buvid = buvidLocal
            data.main["first"]?.toIntOrNull()?.let { first = it }
            data.main["guid"]?.let { guid = it }
            data.main["t"]?.toLongOrNull()?.let { t = it }
            data.main["uid"]?.let { uid = it }
            data.main["os"]?.let { os = it }
            data.main["osver"]?.let { osver = it }
            data.main["brand"]?.let { brand = it }
            data.main["model"]?.let { model = it }
            data.main["band"]?.let { band = it }
            // propery and sys are copied whole as map fields, not picked key by key like main.
            putAllProperty(data.propery)
            putAllSys(data.sys)
            data.main["apps"]?.let { apps = it }
            data.main["emu"]?.let { emu = it }
            data.main["boot"]?.toLongOrNull()?.let { boot = it }

            data.main["adid"]?.let { adid = it }
            data.main["proc"]?.let { proc = it }
            data.main["files"]?.let { files = it }
            data.main["axposed"]?.let { axposed = it }
            data.main["maps"]?.let { maps = it }
            data.main["virtual"]?.let { virtual = it }
            data.main["virtualproc"]?.let { virtualproc = it }

            data.main["root"]?.toIntOrNull()?.let { root = it }
            data.main["btmac"]?.let { btmac = it }
            data.main["camcnt"]?.toIntOrNull()?.let { camcnt = it }
            data.main["campx"]?.let { campx = it }
            data.main["camzoom"]?.let { camzoom = it }
            data.main["camlight"]?.let { camlight = it }
            data.main["cpuModel"]?.let { cpuModel = it }
            data.main["cpuCount"]?.toIntOrNull()?.let { cpuCount = it }
            data.main["cpuFreq"]?.toLongOrNull()?.let { cpuFreq = it }
            data.main["cpuVendor"]?.let { cpuVendor = it }
            data.main["mem"]?.toLongOrNull()?.let { mem = it }
            data.main["totalSpace"]?.toLongOrNull()?.let { totalSpace = it }
            data.main["network"]?.let { network = it }
            data.main["net"]?.let { net = it }
            data.main["oid"]?.let { oid = it }
            data.main["sim"]?.let { sim = it }
            data.main["mac"]?.let { mac = it }
            data.main["imei"]?.let { imei = it }
            data.main["cell"]?.let { cell = it }
            data.main["imsi"]?.let { imsi = it }
            data.main["iccid"]?.let { iccid = it }
            data.main["screen"]?.let { screen = it }
            data.main["brightness"]?.toIntOrNull()?.let { brightness = it }
            data.main["sensor"]?.let { sensor = it }
            data.main["gadid"]?.let { gadid = it }
            data.main["glimit"]?.let { glimit = it }
            data.main["oaid"]?.let { oaid = it }
            data.main["udid"]?.let { udid = it }
            data.main["vaid"]?.let { vaid = it }
            data.main["aaid"]?.let { aaid = it }
        }.build().toByteArray()
}
