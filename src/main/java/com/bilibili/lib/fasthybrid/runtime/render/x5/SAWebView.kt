package com.bilibili.lib.fasthybrid.runtime.render.x5

/** The pages' other name for a page's web view. */
typealias SAWebView = SmallAppWebView
