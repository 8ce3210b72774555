/*
 * Lets the user pick any image through ACTION_GET_CONTENT, then decodes a QR code from it in
 * decode. A pick result is acted on only when it carries PICK_IMAGE, RESULT_OK and a URI; anything
 * else is ignored. An image without a readable code leaves the screen open with a toast. A decoded
 * text closes the screen and is passed to the callback.
 */
package org.calvoro.ui.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.LocaleController;
import org.calvoro.messenger.R;
import org.calvoro.ui.ActionBar.ActionBar;
import org.calvoro.ui.ActionBar.BaseFragment;

/**
 * Scanner screen: reads a QR code from a picked image with zxing and hands the text back through
 * the callback, as an Intent whose "result" extra holds it. A live camera preview needs a camera
 * device, so the picked image is the way in.
 */
public class QRCodeAndPhoto extends BaseFragment {
    /**
     * Request code that ties the picker result to this screen's request in
     * onActivityResultFragment.
     */
    private static final int PICK_IMAGE = 202;
    private final AbstractCallback callback;

    public QRCodeAndPhoto(AbstractCallback callback) {
        this.callback = callback;
    }

    @Override
    public View createView(Context context) {
        fragmentView = View.inflate(context, R.layout.activity_qrcode_photo, null);
        actionBar.setTitle(LocaleController.getString(R.string.ScanQRCode));
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        TextView chooseImage = fragmentView.findViewById(R.id.choose_image);
        chooseImage.setText(LocaleController.getString(R.string.ChooseQRImage));
        chooseImage.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });
        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = decode(data.getData());
        if (text == null) {
            Toast.makeText(getParentActivity(), LocaleController.getString(R.string.NoQRCodeFound), Toast.LENGTH_SHORT).show();
            return;
        }
        // The screen is finished before the callback runs, so the caller sees it already closed.
        finishFragment();
        if (callback != null) {
            callback.callback(new Intent().putExtra("result", text));
        }
    }

    /**
     * The decoded text, or null when the image can't be read or holds no QR code. Large photos are
     * sampled down to about 1024 pixels a side first.
     */
    private String decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; the stream is opened a second time for the real
            // decode because the first one has been consumed.
            options.inJustDecodeBounds = true;
            try (InputStream in = getParentActivity().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Example: a 4000x3000 photo gives 4000/1024 = 3, which BitmapFactory rounds down to
            // the power of two 2, so it is decoded at 2000x1500. Images up to 2047 pixels a side
            // give 1 and keep full size. If the size can't be read, the bounds are -1, the
            // division gives 0 and max keeps 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = getParentActivity().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // decodeStream returns null for data it can't read as an image.
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // The ARGB pixels feed RGBLuminanceSource, and HybridBinarizer turns their luminance
            // into the black and white the reader works on.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER spends more time for a better chance on photos; the decoded text is read
            // as UTF-8.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            return new QRCodeReader().decode(binaryBitmap, hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
