/*
 * Callbacks a host registers to learn which gift action the user chose.
 */
package app.player;

public interface GiftActionListener {
    void onGiftDownloadRequested(String giftId);

    void onGiftCodeCopied(String giftId);
}
