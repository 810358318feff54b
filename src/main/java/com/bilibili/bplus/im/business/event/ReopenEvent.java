package com.bilibili.bplus.im.business.event;

/** The IM came back from its sleep mode: the communication page refreshes its state. */
public class ReopenEvent {
}
