/*
 * Abstract class that declares no members and cannot be instantiated itself.
 */
package com.bilibili.fd_service;

public abstract class QualityTracerBridge {
}
