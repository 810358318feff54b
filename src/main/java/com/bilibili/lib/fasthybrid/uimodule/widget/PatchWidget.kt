package com.bilibili.lib.fasthybrid.uimodule.widget

/** A page's layer of native widgets patched over the web view: the handler of their actions. */
typealias PatchWidget = WidgetActionHandler
