/*
 * Serialises raw device data into the bytes of a protobuf Record. Recognised string entries from
 * main are copied as text, numeric ones are parsed into int64 or int32 fields, and the property
 * and sys maps are copied whole. The caller's buvidLocal is the only field that is set regardless
 * of input.
 */
package app.player

object DeviceInfoEncoder {

    /**
     * Only the keys listed below are read from main; any other key in main is dropped, and an
     * absent key leaves its field unset. Record names its fields by kind: the strings below fill
     * text1 to text46 in order, the int64s number1 to number6, the int32s count1 to count5, and
     * property and sys map1 and map2.
     */
    fun encode(buvidLocal: String, data: Data): ByteArray =
        RecordProtos.Record.newBuilder().apply {
            // Each ?.let skips its setter when the key is absent, so a missing key never reaches
            // the builder as null.
            data.main["sdkver"]?.let { setText1(it) }
            data.main["app_id"]?.let { setText2(it) }
            data.main["app_version"]?.let { setText3(it) }
            data.main["app_version_code"]?.let { setText4(it) }
            data.main["mid"]?.let { setText5(it) }
            data.main["chid"]?.let { setText6(it) }
            // A numeric entry that fails to parse is dropped silently. For example, fts = "12a"
            // leaves number1 unset and does not fail the whole record.
            data.main["fts"]?.toLongOrNull()?.let { setNumber1(it) }
            // This is set unconditionally, unlike every field taken from main.
            setText7(buvidLocal)
            // toIntOrNull also rejects values outside the 32-bit range, so first = "3000000000" is
            // dropped rather than truncated.
            data.main["first"]?.toIntOrNull()?.let { setCount1(it) }
            data.main["guid"]?.let { setText8(it) }
            data.main["t"]?.toLongOrNull()?.let { setNumber2(it) }
            data.main["uid"]?.let { setText9(it) }
            data.main["os"]?.let { setText10(it) }
            data.main["osver"]?.let { setText11(it) }
            data.main["brand"]?.let { setText12(it) }
            data.main["model"]?.let { setText13(it) }
            data.main["band"]?.let { setText14(it) }
            // Every entry of propery and sys is copied whatever its key, so these maps are not
            // filtered the way main is.
            putAllMap1(data.propery)
            putAllMap2(data.sys)
            data.main["apps"]?.let { setText15(it) }
            data.main["emu"]?.let { setText16(it) }
            data.main["boot"]?.toLongOrNull()?.let { setNumber3(it) }

            data.main["adid"]?.let { setText17(it) }
            data.main["proc"]?.let { setText18(it) }
            data.main["files"]?.let { setText19(it) }
            data.main["axposed"]?.let { setText20(it) }
            data.main["maps"]?.let { setText21(it) }
            data.main["virtual"]?.let { setText22(it) }
            data.main["virtualproc"]?.let { setText23(it) }

            // root is parsed as an Int, so a non-numeric value such as "true" leaves count2 unset.
            data.main["root"]?.toIntOrNull()?.let { setCount2(it) }
            data.main["btmac"]?.let { setText24(it) }
            data.main["camcnt"]?.toIntOrNull()?.let { setCount3(it) }
            data.main["campx"]?.let { setText25(it) }
            data.main["camzoom"]?.let { setText26(it) }
            data.main["camlight"]?.let { setText27(it) }
            data.main["cpuModel"]?.let { setText28(it) }
            data.main["cpuCount"]?.toIntOrNull()?.let { setCount4(it) }
            data.main["cpuFreq"]?.toLongOrNull()?.let { setNumber4(it) }
            data.main["cpuVendor"]?.let { setText29(it) }
            data.main["mem"]?.toLongOrNull()?.let { setNumber5(it) }
            data.main["totalSpace"]?.toLongOrNull()?.let { setNumber6(it) }
            data.main["network"]?.let { setText30(it) }
            data.main["net"]?.let { setText31(it) }
            data.main["oid"]?.let { setText32(it) }
            data.main["sim"]?.let { setText33(it) }
            data.main["mac"]?.let { setText34(it) }
            data.main["imei"]?.let { setText35(it) }
            data.main["cell"]?.let { setText36(it) }
            data.main["imsi"]?.let { setText37(it) }
            data.main["iccid"]?.let { setText38(it) }
            data.main["screen"]?.let { setText39(it) }
            // brightness follows the same rule: a fractional value like "0.5" fails toIntOrNull
            // and leaves count5 unset.
            data.main["brightness"]?.toIntOrNull()?.let { setCount5(it) }
            data.main["sensor"]?.let { setText40(it) }
            data.main["gadid"]?.let { setText41(it) }
            data.main["glimit"]?.let { setText42(it) }
            data.main["oaid"]?.let { setText43(it) }
            data.main["udid"]?.let { setText44(it) }
            data.main["vaid"]?.let { setText45(it) }
            data.main["aaid"]?.let { setText46(it) }
        }.build().toByteArray()
}
