/*
 * Bitmap helpers for scaling, EXIF rotation, circular cropping and saving photos, plus builders
 * for paths and URL size suffixes.
 */
package com.vellenia.immeet.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtils {

	/** 背景墙图片URL的尺寸后缀: 宽为屏幕宽度, 宽高比同上传的背景墙(932x946) */
	public static String calculateBackWallSize(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		// Integer arithmetic keeps the 932:946 ratio; a 1080-pixel-wide screen gives
		// !m1080x1096.jpg.
		return "!m" + width + "x" + (width * 946 / 932) + ".jpg";
	}

	/** 按比例缩小, 使图片不超过maxWidth x maxHeight */
	public static Bitmap getScaledBitmap(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the image size into outWidth and outHeight, without
		// allocating any pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while half of the sampled size would still reach either limit.
		// For a 4000x3000 image with limits of 800x600 it stops at 4, which decodes to about
		// 1000x750.
		while (options.outWidth / (sampleSize * 2) >= maxWidth || options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Continuing that example, scale is 0.8 and the result is 800x600. If the file cannot be
		// decoded, the bitmap is null and this line throws.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// Images already within the limits are returned as decoded and are never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
	}

	/** 照片的旋转角度(EXIF) */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file that cannot be read is treated as not rotated.
			return 0;
		}
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Passing true for filter smooths the rotated pixels; the result is always a new bitmap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 圆形头像 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// A radius of half the shorter side gives a circle for square input and a pill shape
		// otherwise.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the photo only where the rounded shape was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 生活照本地路径: SD卡/meet/lifephotos/imageName */
	public static String getLifePhotoPath(String imageName) {
		return Environment.getExternalStorageDirectory() + File.separator + "meet" + File.separator + "lifephotos"
				+ File.separator + imageName;
	}

	public static void saveImageToSD(String filePath, byte[] bytes) throws IOException {
		File file = new File(filePath);
		// Missing parent folders are created first, and an existing file at the path is
		// overwritten.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
