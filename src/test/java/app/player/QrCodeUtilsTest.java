package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bilibili.bplus.im.entity.QrCodeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM QR code: the link's token names the user or group it was made for, a token that isn't
 * one names nothing, and the code is drawn as a square of dark and light modules.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeUtilsTest {

    @Test
    public void theLinksTokenParsesBackAndABadTokenGivesNothing() {
        String link = QrCodeUtils.buildLinkUrl(9876543210L, 2, 5);
        QrCodeEntity entity = QrCodeUtils.parseQrCode(link.substring(link.indexOf("params=") + "params=".length()));
        assertEquals(9876543210L, entity.id);
        assertEquals(2, entity.type);
        assertNull(QrCodeUtils.parseQrCode("not-a-token"));
    }

    @Test
    public void theCodeIsASquareOfDarkAndLightModules() {
        Bitmap bitmap = QrCodeUtils.createQrBitmap("http://link.example/h5/im/app", 120);
        assertEquals(120, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
        boolean dark = false, light = false;
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                int pixel = bitmap.getPixel(x, y);
                dark |= pixel == Color.BLACK;
                light |= pixel == Color.WHITE;
            }
        }
        assertTrue(dark && light);
        assertNull(QrCodeUtils.createQrBitmap("", 120));
    }
}
