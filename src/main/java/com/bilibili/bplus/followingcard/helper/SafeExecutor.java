/*
 * Runs a task and reports whether it finished without throwing an Exception; Errors still
 * propagate, and the task's return value is discarded.
 */
package com.bilibili.bplus.followingcard.helper;

/**
 * tryRun without too much 'if'.
 */

public class SafeExecutor {
    public static interface Task{
        Object execute();
    }
    public static boolean tryRun(Task task){
        try {
            task.execute();
            return true;
        }catch (Exception ignored){
            return false;
        }
    }
}
