/*
 * Supplies the DownloadGroup class that DownloadGrouper instantiates once per entry key.
 */
package app.player;

public interface GroupClassProvider {
    Class<? extends DownloadGroup> getGroupClass();
}
