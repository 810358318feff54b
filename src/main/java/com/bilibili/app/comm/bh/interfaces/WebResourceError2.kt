/*
 * Empty abstract base type with no members or state.
 */
package com.bilibili.app.comm.bh.interfaces

abstract class WebResourceError2
