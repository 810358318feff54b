/*
 * Turns byte counts into short readable sizes with decimal units (powers of 1000), picking the
 * largest unit the value reaches. From 1 up to under 100 of a unit, one decimal digit is shown;
 * from 100 units up, whole numbers; GB always keeps one digit. The decimal digit is truncated,
 * never rounded. formatSizeShort applies the same rules with one-letter suffixes, and
 * formatSizeRatio joins two long-form sizes.
 */
package app.player;

public class ByteSizeFormatter {

    public static String formatSize(long size) {
        StringBuilder ret = new StringBuilder();

        // 1000 bytes == 1KB
        // 1000 KB == 1MB
        // 1000 MB == 1GB
        if (size >= 1000L*1000L*1000L) {
            // Example: 1,234,567,890 gives 1 GB with a remainder of 234,567,890 bytes, which is
            // 234 MB; 234 / 100 = 2, so the text is "1.2GB".
            long sizeInGB = size / 1000L / 1000L / 1000L;
            long sizeWithNextScale = size % (1000L*1000L*1000L) / 1000L / 1000L;

            ret.append(String.valueOf(sizeInGB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("GB");
        } else if (size >= 100L*1000L*1000L) {
            // From 100 MB up to under 1 GB only whole megabytes are shown, e.g. 456,789,000 gives
            // "456MB".
            ret.append(String.valueOf(size / 1000L / 1000L));
            ret.append("MB");
        } else if (size >= 1000L*1000L) {
            long sizeInMB = size / 1000L / 1000L;
            // The remainder is taken in KB, e.g. 5,678,000 gives 5 MB and 678 KB, and 678 / 100 =
            // 6, so "5.6MB".
            long sizeWithNextScale = size % (1000L*1000L) / 1000L;

            ret.append(String.valueOf(sizeInMB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("MB");
        } else if (size >= 100L*1000L) {
            ret.append(String.valueOf(size/ 1000L));
            ret.append("KB");
        } else if (size >= 1000L) {
            long sizeInKB = size / 1000L;
            // Example: 1,999 gives 1 KB and 999 bytes; 999 / 100 = 9, so "1.9KB" rather than a
            // rounded "2.0KB".
            long sizeWithNextScale = size % 1000L;

            ret.append(String.valueOf(sizeInKB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("KB");
        } else {
            // Anything below 1000, including negative values that fail every test above, is
            // printed as raw bytes, e.g. -5 gives "-5B".
            ret.append(String.valueOf(size));
            ret.append("B");
        }

        return ret.toString();
    }

    /**
     * Same thresholds and truncation as formatSize, but with the suffixes G, M and K; plain bytes
     * still end in "B".
     */
    public static String formatSizeShort(long size) {
        StringBuilder ret = new StringBuilder();

        // 1000 bytes == 1KB
        // 1000 KB == 1MB
        // 1000 MB == 1GB
        if (size >= 1000L*1000L*1000L) {
            long sizeInGB = size / 1000L / 1000L / 1000L;
            long sizeWithNextScale = size % (1000L*1000L*1000L) / 1000L / 1000L;

            ret.append(String.valueOf(sizeInGB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("G");
        } else if (size >= 100L*1000L*1000L) {
            ret.append(String.valueOf(size / 1000L / 1000L));
            ret.append("M");
        } else if (size >= 1000L*1000L) {
            long sizeInMB = size / 1000L / 1000L;
            long sizeWithNextScale = size % (1000L*1000L) / 1000L;

            ret.append(String.valueOf(sizeInMB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("M");
        } else if (size >= 100L*1000L) {
            ret.append(String.valueOf(size/ 1000L));
            ret.append("K");
        } else if (size >= 1000L) {
            long sizeInKB = size / 1000L;
            long sizeWithNextScale = size % 1000L;

            ret.append(String.valueOf(sizeInKB));
            ret.append(".");
            ret.append(String.valueOf(sizeWithNextScale / 100L));
            ret.append("K");
        } else {
            ret.append(String.valueOf(size));
            ret.append("B");
        }

        return ret.toString();
    }

    public static String formatSizeRatio(final long cur, final long total) {
        // Example: (1500, 2,500,000) gives "1.5KB / 2.5MB".
        return formatSize(cur) + " / " + formatSize(total);
    }
}
