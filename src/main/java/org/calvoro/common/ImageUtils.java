/*
 * Static bitmap helpers with no shared state. They render a view into a bitmap, save a bitmap as a
 * JPEG in the DCIM directory with a media-scan broadcast, build a QR-code bitmap with ZXing, and
 * Base64-encode a file. The saveImageToGallery overloads fill in defaults (no toast, no name,
 * quality 80) and pass down to the five-argument version, which saves again at lower quality while
 * the file is larger than 3 MB.
 */
package org.calvoro.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.calvoro.messenger.AndroidUtilities;

/**
 * Image Utils
 */
public class ImageUtils {

	/**
	 * Margin, in modules, kept around the QR code when cropping.
	 */
	private static final int PADDING_SIZE_MIN = 1;

	/**
	 * Uses the view's current size, so the view must be laid out; a zero width or height makes
	 * createBitmap throw. The background, or white if there is none, is drawn before the view.
	 */
	public static Bitmap getFullWebViewSnapshot(View webView) {
		Bitmap viewBitmap = Bitmap.createBitmap(webView.getWidth(),webView.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(viewBitmap);//把view的内容画到自定义的canvas上
		Drawable bgDrawable =webView.getBackground();
		if (bgDrawable!=null) {
			bgDrawable.draw(canvas);
		}else{
			canvas.drawColor(Color.WHITE);
		}
		webView.draw(canvas);
		return viewBitmap;


	}
	
	public static File saveImageToGallery(Context context, Bitmap bitmap) {
		return saveImageToGallery(context, bitmap, false);
	}
	public static File saveImageToGallery(Context context, Bitmap bitmap,String showName) {
		return saveImageToGallery(context, bitmap, false,showName);
	}
	public static File saveImageToGallery(Context context, Bitmap bitmap,
	                                      boolean showToast) {
		return saveImageToGallery(context, bitmap, showToast,null);
	}

	
	public static File saveImageToGallery(Context context, Bitmap bitmap,
	                                      boolean showToast,String showName){
		return saveImageToGallery(context, bitmap, showToast,showName,80);
	}
	/**
	 * 保存图片到图库
	 * 
	 * @param context
	 * @param bitmap
	 * @param showToast
	 * @param showName
	 * @param paramInt
	 */
	public static File saveImageToGallery(Context context, Bitmap bitmap,
	                                       boolean showToast, String showName, int paramInt) {
		// A null or empty name becomes the current millisecond timestamp.
		if (showName == null || showName.length() == 0) {
			showName = System.currentTimeMillis() + "";
		}

		// 首先保存图片
		String path = SDCardUtils.getDCIMDir(context);
		String photoName = "cc_save_photo_"+showName+".jpg";
		File file = new File(path, photoName);

		try {
			// An existing file with the same name is replaced.
			if (file.exists()){
				file.delete();
			}

			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, paramInt, out);
			out.flush();
			out.close();

			/** 保存文件后使媒体扫描器可见该文件 **/
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
			// The limit is 3,145,728 bytes. Each retry lowers quality by 20 (80, 60, 40, 20, 0,
			// -20). A negative quality makes compress throw IllegalArgumentException, which is
			// caught, and the file is returned. Each pass broadcasts a scan, and only the
			// innermost call can toast.
			if(file.length() > 3*1024*1024){
				return saveImageToGallery(context, bitmap, showToast, showName, paramInt - 20);
			}
			if (showToast)
				Toast.makeText(context, "保存成功,去相册中查看吧!", Toast.LENGTH_SHORT).show();

		} catch (Exception ex) {
			if (showToast)
				Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
		return file;
	}

	public static Bitmap createCode(String str, int codeLength) {
		try {
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			// 设置编码
			hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// 设置精度
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			int width = 0;
			int height = 0;
			// Encodes at a square of 82 dp with UTF-8 text and error-correction level H, the
			// highest.
			BitMatrix bitMatrix = multiFormatWriter.encode(str,
					BarcodeFormat.QR_CODE, AndroidUtilities.dp(82), AndroidUtilities.dp(82),hst);
			width = bitMatrix.getWidth();
			height = bitMatrix.getHeight();

			int startX = 0;
			int startY = 0;
			int[] pixels = new int[width * height];
			boolean flag = false;
			// Modules that are not set stay 0 (transparent) and set ones become opaque black. The
			// first dark module in row-major order is recorded as startX and startY.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bitMatrix.get(x, y)) {
						if (!flag) {
							startX = x;
							startY = y;
							flag = true;
						}
						pixels[y * width + x] = 0xff000000;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			// The first dark module's offset, minus one, is cropped equally from every side. For
			// example, with width 200 and the first dark module at (20,20), the crop starts at 19
			// with size 200 - 38 = 162. The crop happens only when startX is above 1.
			if (startX > PADDING_SIZE_MIN) {
				startX = startX - PADDING_SIZE_MIN;
				startY = startY - PADDING_SIZE_MIN;
				if ((startX>=0)&&(startY>=0)) {
					bitmap = Bitmap.createBitmap(bitmap, startX, startY, width - (startX*2),
							height - (startY*2));
				}
			}

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when encoding or bitmap creation threw.
		return null;
	}

	public static String imageToBase64(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		return imageToBase64(new File(path));
	}

	/**
	 * Returns null for a null or missing file, or when reading fails. available() is taken as the
	 * file size, and the whole file is read in one call.
	 */
	public static String imageToBase64(File file) {
		if (file != null && file.exists()) {

		} else {
			return null;
		}

		InputStream inputStream = null;
		byte[] data = null;
		try {
			inputStream = new FileInputStream(file);
			data = new byte[inputStream.available()];
			inputStream.read(data);
			return Base64.encodeToString(data, Base64.NO_CLOSE);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
}
