package com.bilibili.lib.fasthybrid.ability

import org.json.JSONObject

/** The empty object (`{}`) that a call's result carries when it has no data. */
class EmptyObject : JSONObject()
