/*
 * Marks a download task as a Callable that returns no value.
 */
package app.player;

import java.util.concurrent.Callable;

public interface DownloadCallable extends Callable<Void> {
}
