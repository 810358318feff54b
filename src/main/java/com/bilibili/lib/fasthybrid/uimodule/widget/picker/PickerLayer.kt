package com.bilibili.lib.fasthybrid.uimodule.widget.picker

/** A page's picker layer (the page's own name for its picker widget). */
internal typealias PickerLayer = PickerWidget
