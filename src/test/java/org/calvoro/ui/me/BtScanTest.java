/*
 * Checks the daily scan. A QR image holding the URL of the server's first scan code is fed to the
 * scanner through a gallery pick. The first scan credits 5 BT, which the tab shows and the server
 * stores. A second scan on the same day is refused, and the balance stays at 5.
 */
package org.calvoro.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.calvoro.messenger.R;
import org.calvoro.testing.Screens;
import org.calvoro.ui.zxing.QRCodeAndPhoto;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BtScanTest extends BtTestBase {

    @Test
    public void aScannedCodeReachesTheTabAndTheServerRecordsItOnceADay() throws Exception {
        // The QR content comes from the server's own list of scan codes, so the scanner reads a
        // code that the server has.
        File image = qrImage(server.list("btScanCodes").getJSONObject(0).getString("url"));
        openTab();
        scan(image);
        until(() -> dialogText().contains("5 BT"));
        assertTrue(Screens.top(activity) instanceof SellBTActivity);
        until(() -> "5".equals(text(R.id.txt_bt_balance)));
        assertEquals(new BigDecimal(5), user.balance("BT"));

        scan(image);
        until(() -> dialogText().contains(s(R.string.NoGetting)));
        assertEquals(new BigDecimal(5), user.balance("BT"));
    }

    /** Taps the daily scan and picks the image in the scanner. */
    private void scan(File image) {
        view(R.id.DailyScan).performClick();
        Screens.idle();
        assertTrue(Screens.top(activity) instanceof QRCodeAndPhoto);
        view(R.id.choose_image).performClick();
        // The choose-image button starts a content picker for a result. The test answers it with
        // the generated file as the result data.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /**
     * Renders the text as a 240x240 QR code and writes it to a temporary PNG file. Set matrix
     * cells become black (0) and the rest white (0xFFFFFF), with x as the column and y as the row,
     * as BitMatrix.get takes them.
     */
    private static File qrImage(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
