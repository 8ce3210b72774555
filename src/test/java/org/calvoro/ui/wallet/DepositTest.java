/*
 * Checks the deposit page of a coin. It shows the address stored for the user as text and as a QR
 * code, along with the balance, and copies the address. The QR code is decoded with ZXing after
 * redrawing it at a larger scale on a white margin, so that the reader can find its finder
 * patterns.
 */
package org.calvoro.ui.wallet;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.calvoro.messenger.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class DepositTest extends WalletTestBase {

    @Test
    public void showsTheCoinsAddressAsTextAndQrCodeAndCopiesIt() throws Exception {
        // Seeds 8 OLO before the coin page is opened.
        deposit("OLO", "8");
        openCoin("OLO");
        String address = text(R.id.address);
        // The address comes from the user's walletAddressOLO property on the server.
        assertEquals(user.props.get("walletAddressOLO"), address);
        assertEquals("8", text(R.id.balance));
        assertEquals("8", text(R.id.available_assets));

        // The QR image is read back from the ImageView's bitmap drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) view(R.id.qr_code)).getDrawable()).getBitmap();
        assertEquals(address, decode(qr));

        tap(R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    /** Reads the QR code as a camera would: each module (one pixel here) enlarged, on a white page. */
    private static String decode(Bitmap qr) throws Exception {
        // Scale 4 and a 16-pixel margin: a 25-pixel code becomes a page of 25 × 4 + 32 = 132
        // pixels on each side.
        int w = qr.getWidth(), h = qr.getHeight(), s = 4, m = 16, W = w * s + 2 * m, H = h * s + 2 * m;
        int[] px = new int[w * h], page = new int[W * H];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        java.util.Arrays.fill(page, 0xffffffff);
        // Only fully opaque black source pixels are copied, each as a 4 × 4 block shifted by the
        // margin. Any other colour stays white.
        for (int y = 0; y < h * s; y++) for (int x = 0; x < w * s; x++) if (px[(y / s) * w + x / s] == 0xff000000) page[(y + m) * W + x + m] = 0xff000000;
        // The hybrid binarizer turns the ARGB page into black and white for the QR reader. The
        // decoded text is returned.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(W, H, page)))).getText();
    }
}
