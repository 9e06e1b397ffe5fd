/*
 * Builds a map LatLng from a ConsoleChildVO's Lat and Lng text; null or non-numeric text throws.
 */
package com.pelbefen.kebang.util;

import com.google.android.gms.maps.model.LatLng;
import com.pelbefen.kebang.vo.ConsoleChildVO;

public class DataParser {

	public static LatLng vo2LatLng(ConsoleChildVO vo) {
		return new LatLng(Double.parseDouble(vo.getLat()), Double.parseDouble(vo.getLng()));
	}
}
