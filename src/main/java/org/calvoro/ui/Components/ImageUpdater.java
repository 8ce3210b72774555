/*
 * Turns a camera shot or a gallery pick into a file in the app cache and reports that file's
 * absolute path. openCamera creates the target File first and hands the camera app a FileProvider
 * URI for it. The screen then forwards its onActivityResult here, which takes cameraFile or copies
 * the picked content URI, skips empty results and optionally crops before calling the callback.
 * parentFragment must be set before either call.
 */
package org.calvoro.ui.Components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.calvoro.common.AbstractCallback;
import org.calvoro.messenger.FileLog;
import org.calvoro.ui.ActionBar.BaseFragment;

/**
 * Takes a photo with the camera, or takes the image of a gallery pick (request code 14, started by
 * the screen), as a local file and hands its absolute path to callback(Object). With crop on (the
 * default) the image is first cut to a centred square of at most 640 px.
 */
public class ImageUpdater {
    private static final int REQUEST_CAMERA = 13, REQUEST_GALLERY = 14;

    public BaseFragment parentFragment;
    private AbstractCallback callback;
    private boolean needCrop = true;
    private File cameraFile;

    public void setCallback(AbstractCallback callback) {
        this.callback = callback;
    }

    public void setNeedCrop(boolean needCrop) {
        this.needCrop = needCrop;
    }

    public void openCamera() {
        Context context = parentFragment.getParentActivity();
        try {
            cameraFile = newFile(context);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".provider", so a matching FileProvider must
            // be declared. The write grant lets the camera app fill the file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", cameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            parentFragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and request codes other than 13 and 14 are ignored, so the screen can
        // forward every result here.
        if (resultCode != Activity.RESULT_OK || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        Context context = parentFragment.getParentActivity();
        try {
            File file = requestCode == REQUEST_CAMERA ? cameraFile : copy(context, data.getData());
            // A camera that wrote nothing, or an empty copy, ends here without calling the
            // callback.
            if (file == null || !file.exists() || file.length() == 0) {
                return;
            }
            if (needCrop) {
                file = crop(context, file);
            }
            if (callback != null) {
                callback.callback(file.getAbsolutePath());
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private static File newFile(Context context) {
        // nanoTime keeps names distinct between calls, so a crop never overwrites its own source.
        return new File(context.getCacheDir(), "img_" + System.nanoTime() + ".jpg");
    }

    private static File copy(Context context, Uri uri) throws Exception {
        File file = newFile(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }

    private static File crop(Context context, File source) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            return source;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The square is cut from the centre using the shorter side. A 4000 x 3000 photo gives side
        // 3000 at offset (500, 0), and it is then scaled to 640 x 640.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        if (side > 640) {
            square = Bitmap.createScaledBitmap(square, 640, 640, true);
        }
        File file = newFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The uncropped file is deleted once the crop has been written, so only the cropped file
        // stays in the cache.
        source.delete();
        return file;
    }
}
