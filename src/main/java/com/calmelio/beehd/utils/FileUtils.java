package com.calmelio.beehd.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
* Provides several utility methods regarding file IO.
*/
public class FileUtils {

/**
* The log tag for this class.
*/
private static final String LOG_TAG = FileUtils.class.getName();

/**
* This function copies a file from the source file name to the destination file name.
* If the destination file already exists, it is overwritten.
*
* @param srcFile The source file to read content from.
* @param dstFile The destination file to write content into.
* @return Whether the copy was successful.
*/
public static boolean copyFile(File srcFile, File dstFile) {
	// Both streams are closed however the copy ends.
	try (FileInputStream fis = new FileInputStream(srcFile);
			FileOutputStream fos = new FileOutputStream(dstFile)) {
		FileChannel src = fis.getChannel();
		FileChannel dst = fos.getChannel();
		// Copies from position 0 as many bytes as the source holds at this moment. An existing
		// destination is truncated.
		dst.transferFrom(src, 0, src.size());
	} catch (Exception ex) {
		// Any failure is logged and reported as false instead of thrown.
		Log.e(LOG_TAG, "copyFile FAILED from:" + srcFile + " to:" + dstFile + "Exception: " + ex.getMessage(), ex);
		return false;
	}
	return true;
}

}
