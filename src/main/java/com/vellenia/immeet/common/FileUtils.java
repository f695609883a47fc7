/*
 * Builds file paths under the external storage root and deletes single files there.
 */
package com.vellenia.immeet.common;

import android.os.Environment;

import java.io.File;

/**
 * SD卡文件工具
 */
public class FileUtils {

	/** 临时文件(如拍照图片)的路径: SD卡/meet/temp/fileName */
	public static String getTempFilePath(String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "meet" + File.separator + "temp"
				+ File.separator + fileName;
	}

	public static void deleteFileFromSDCard(String filePath) {
		File file = new File(filePath);
		// Directories and missing paths fail isFile and are left alone, and the result of delete
		// is not checked.
		if (file.isFile()) {
			file.delete();
		}
	}
}
