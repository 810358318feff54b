/*
 * Stand-in for the MSA SDK's identifier task (com.bun.miitmdid.b), which no registry serves; its
 * work is native there. It holds the task's result type only: nothing here runs it.
 */
package com.bun.miitmdid.b;

public class b_2 {
    /** The ids that the task gives. */
    public static class b_3 {
    }
}
