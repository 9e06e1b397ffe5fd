/*
 * Picks a marker image by device type, rotates it by the direction in degrees and wraps it for the
 * map.
 */
package com.pelbefen.kebang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelbefen.kebang.R;

public class GpsTypeBitmapUtil {

	/**
	 * 按设备类型（0人 1车 2宠物）取地图标记，并按方向（度）旋转
	 */
	public static BitmapDescriptor getGpsTypeBitmap(Context context, String direction, String type) {
		// Type "1" gives the car, "2" the pet, and anything else, null included, the person.
		int resId = R.drawable.pin_person;
		if ("1".equals(type)) {
			resId = R.drawable.pin_car;
		} else if ("2".equals(type)) {
			resId = R.drawable.pin_pet;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		float degrees = 0;
		try {
			degrees = Float.parseFloat(direction);
		} catch (Exception e) {
			DebugUtil.i("GpsTypeBitmapUtil", "no direction: " + direction);
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90-degree turn swaps the width and height of the result.
		return BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}
}
