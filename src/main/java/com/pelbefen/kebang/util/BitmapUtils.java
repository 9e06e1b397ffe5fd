/*
 * Downloads image bytes through HttpRequest.getBytes and decodes them. Any thrown exception is
 * printed and gives null, and so does data that BitmapFactory cannot decode.
 */
package com.pelbefen.kebang.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelbefen.kebang.net.HttpRequest;

public class BitmapUtils {

	/** 下载并解码图片，失败返回 null */
	public static Bitmap loadImageFromUrl(String url) {
		try {
			byte[] data = HttpRequest.getBytes(url);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
