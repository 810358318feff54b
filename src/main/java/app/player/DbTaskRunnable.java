/*
 * Wraps an ImSocketManager2 as a Runnable that calls its logout. IMCore queues it on its serial
 * executor at sign-out, ahead of the DB close.
 */
package app.player;

final class DbTaskRunnable implements Runnable {
    private final ImSocketManager2 task;

    private DbTaskRunnable(ImSocketManager2 task) {
        this.task= task;
    }

    static Runnable of(ImSocketManager2 messageSender) {
        return new DbTaskRunnable(messageSender);
    }

    @Override
    public void run() {
        task.logout();
    }
}
