/*
 * Marker for the loading row. It carries no data.
 */
package com.bilibili.norraria.skadapter

class LoadingItem
