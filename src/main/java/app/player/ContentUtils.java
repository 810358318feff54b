/*
 * Null-safe readers of an upload's file path that return false or an empty string when any object
 * in the chain, or the path, is missing.
 */
package app.player;

public class ContentUtils {

    /**
     * True only when the task has a path and its progress value is anything but 4.
     */
    public static boolean isValid(UploadFragment file) {
        return file != null &&
                file.uploadTask != null &&
                file.uploadTask.getFilePath() != null &&
                file.uploadTask.getProgress() != 4;
    }

    public static String getContentText(UploadFragment file) {
        return file != null &&
                file.uploadTask != null &&
                file.uploadTask.getFilePath() != null
                ? file.uploadTask.getFilePath() : "";
    }

    /**
     * Reads the path from the task's uploader instead of from the task, and falls back to "" in
     * the same way.
     */
    public static String getDraftText(UploadTask uploadTask) {
        return uploadTask != null &&
                uploadTask.uploadController.uploader != null &&
                uploadTask.uploadController.uploader.getFilePath() != null
                ? uploadTask.uploadController.uploader.getFilePath() : "";
    }

}
