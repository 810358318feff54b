package com.bilibili.studio.videoeditor.help.executor;

/**
 * The enum Overload policy.
 */
public enum OverloadPolicy {

    //弹出新的,即任务队列里已经有了，就弹出新的
    DiscardNewTaskInQueue,

    //清理出旧的在塞入新的
    DiscardOldTaskInQueue,

    //丢弃当前的
    DiscardCurrentTask,

    //会在调用线程中运行
    CallerRuns,

    //抛出异常
    ThrowExecption
}
