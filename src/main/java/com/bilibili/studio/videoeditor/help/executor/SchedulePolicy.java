package com.bilibili.studio.videoeditor.help.executor;

/**
 * The enum Schedule policy.
 */
public enum SchedulePolicy {

    //后进先出
    LastInFirstRun,

    //先进先出
    FirstInFistRun
}
