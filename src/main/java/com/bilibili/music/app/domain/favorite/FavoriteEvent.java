/*
 * Change notice that FavoriteRepositoryImpl pushes to its observers: an int type code plus, for
 * folder creation, subscription and removal, a summary of the folder involved.
 */
package com.bilibili.music.app.domain.favorite;

public class FavoriteEvent {

    public int type;
    public FolderSummary folder;

    public FavoriteEvent(int type, FolderSummary folder) {
        this.type = type;
        this.folder = folder;
    }

    /**
     * Leaves folder null; addSongs, updateSongs and replaceSongs in FavoriteRepositoryImpl use
     * this form.
     */
    public FavoriteEvent(int type) {
        this.type = type;
    }

    public static class FolderSummary {
        public long folderId;
        public String folderName;
        public int openState;

        public FolderSummary(long folderId, String folderName, int openState) {
            this.folderId = folderId;
            this.folderName = folderName;
            this.openState = openState;
        }
    }

}
