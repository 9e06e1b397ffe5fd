/*
 * Turns console responses from the server into value objects: a group list, a device GPS list and
 * a single GPS record. Each list method takes one named member from the parsed JSON object and
 * writes it back to text. Gson then builds a LinkedList of the target type from that text, and the
 * method copies it into an ArrayList for the caller.
 */
package com.pelbefen.kebang.parser;

import com.google.gson.reflect.TypeToken;
import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.ConsoleGroupVO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ConsoleParser extends BaseParser {
	
	public static List<ConsoleGroupVO> getConsoleGroupList(String json) {
		// If the response has no GroupList member, get returns null and toString throws
		// NullPointerException. A JSON null member becomes the text null, so fromJson returns null
		// and the later iterator call fails.
		String listJson = jsonparer.parse(json).getAsJsonObject().get("GroupList").toString();
		
		// The alldevice entry is added first, so index 0 is always the all-devices group and
		// server groups follow in their JSON order. An empty GroupList array gives a one-element
		// list.
		List<ConsoleGroupVO> mGroupList = new ArrayList<ConsoleGroupVO>();
		// 所有车辆组
		mGroupList.add(new ConsoleGroupVO("alldevice",
				BaseActivity.staticContext.getResources().getString(
						R.string.console_alldevice)));
		Type listType = new TypeToken<LinkedList<ConsoleGroupVO>>() {
		}.getType();
		LinkedList<ConsoleGroupVO> linkedList = mGson
				.fromJson(listJson, listType);
		Iterator<ConsoleGroupVO> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			ConsoleGroupVO vo = iterator.next();
			mGroupList.add(vo);
		}
		return mGroupList;
	}

	public static List<ConsoleChildVO> getConsoleGpsList(String json) {
		String listJson = jsonparer.parse(json).getAsJsonObject().get("GPSList").toString();
		
		// Same flow as the group list but with no leading entry, so an empty GPSList array gives
		// an empty list.
		List<ConsoleChildVO> mConsoleChildList = new ArrayList<ConsoleChildVO>();
		Type listType = new TypeToken<LinkedList<ConsoleChildVO>>() {}
			.getType();
		LinkedList<ConsoleChildVO> linkedList = mGson
					.fromJson(listJson, listType);
		Iterator<ConsoleChildVO> iterator = linkedList.iterator();
		while (iterator.hasNext()) {
			ConsoleChildVO vo = iterator.next();
			mConsoleChildList.add(vo);
		}
		return mConsoleChildList;
	}
	
	public static ConsoleChildVO getGPS(String json) {
		return mGson.fromJson(json, ConsoleChildVO.class);
	}
	
}
