/*
 * Looks up an alarm code reported for a device and returns an AlarmCodeVO holding that code, its
 * text from string resources and two boolean flags. Each lookup first rebuilds the whole table
 * through initAlarmCode using BaseActivity.staticContext, then scans it in order for an exact
 * match. That context must therefore be set before the first call, and the text comes from the
 * resources as they are at lookup time. The table is a private static list that each rebuild
 * replaces.
 */
package com.pelbefen.kebang.util;

import android.content.res.Resources;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.R;
import com.pelbefen.kebang.vo.AlarmCodeVO;

import java.util.ArrayList;
import java.util.Iterator;

public class AlarmCodeUtil{
	
	public static ArrayList<AlarmCodeVO> alarmIsHuLue = new ArrayList<AlarmCodeVO>();
	/**
	 * Null until the first searchAlarmCode call. Every later call assigns it a freshly built list.
	 */
	private static ArrayList<AlarmCodeVO> alarmCodeList;
	
	/**
	 * Returns null when no entry matches, and also when alarmCode is null, because equals on each
	 * stored code returns false for null. Matching is whole-string and case-sensitive: ACC matches
	 * only the ACC entry, not ACC ON or ACC ALARM, and acc matches nothing.
	 */
	public static AlarmCodeVO searchAlarmCode(String alarmCode){
		AlarmCodeVO avo = null;
		// Rebuilt before every search, so each call costs one resource lookup per table entry plus
		// a linear scan.
		initAlarmCode();
		Iterator<AlarmCodeVO> iterator = alarmCodeList.iterator();
		while (iterator.hasNext()) {
			AlarmCodeVO vo = iterator.next();
			if(vo.getAlarmCode().equals(alarmCode)){
				avo = vo;
				// Stops at the first hit. Each code string appears only once in the table, so
				// entry order does not change which entry is found.
				break;
			}
		}
		return avo;
	}
	
	/**
	 * Creates a new list on each call instead of clearing the old one. Each entry pairs a code
	 * string with a string resource and two flags; the first flag is true for every entry and the
	 * second varies by code. Adding a code needs a line here and a matching string resource, or
	 * the R.string reference will not compile.
	 */
	private static void initAlarmCode(){
		// If BaseActivity.staticContext is still null, this call throws NullPointerException
		// before any entry is built.
		Resources mRes = BaseActivity.staticContext.getResources();
		alarmCodeList = new ArrayList<AlarmCodeVO>();
		// Codes are stored exactly as they are compared, including spaces and hyphens, so the
		// incoming text must match character for character.
		alarmCodeList.add(new AlarmCodeVO("AC",mRes
				.getString(R.string.alarm_code_AC),true,true));
		alarmCodeList.add(new AlarmCodeVO("AC ALARM",mRes
				.getString(R.string.alarm_code_ACALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("AC OFF",mRes
				.getString(R.string.alarm_code_ACOFF),true,false));
		alarmCodeList.add(new AlarmCodeVO("AC ON",mRes
				.getString(R.string.alarm_code_ACON),true,false));
		alarmCodeList.add(new AlarmCodeVO("ACC",mRes
				.getString(R.string.alarm_code_ACC),true,true));
		alarmCodeList.add(new AlarmCodeVO("ACC ALARM",mRes
				.getString(R.string.alarm_code_ACCALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("ACC OFF",mRes
				.getString(R.string.alarm_code_ACCOFF),true,false));
		alarmCodeList.add(new AlarmCodeVO("ACC ON",mRes
				.getString(R.string.alarm_code_ACCON),true,false));
		alarmCodeList.add(new AlarmCodeVO("ACCIDENT ALARM",mRes
				.getString(R.string.alarm_code_ACCIDENTALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("BONNET ALARM",mRes
				.getString(R.string.alarm_code_BONNETALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("DG",mRes
				.getString(R.string.alarm_code_DG),true,false));
		alarmCodeList.add(new AlarmCodeVO("DOOR",mRes
				.getString(R.string.alarm_code_DOOR),true,true));
		alarmCodeList.add(new AlarmCodeVO("DOOR ALARM",mRes
				.getString(R.string.alarm_code_DOORALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("DZ10",mRes
				.getString(R.string.alarm_code_DZ10),true,false));
		alarmCodeList.add(new AlarmCodeVO("DZ14",mRes
				.getString(R.string.alarm_code_DZ14),true,false));
		alarmCodeList.add(new AlarmCodeVO("DZ15",mRes
				.getString(R.string.alarm_code_DZ15),true,false));
		alarmCodeList.add(new AlarmCodeVO("DZ16",mRes
				.getString(R.string.alarm_code_DZ16),true,false));
		alarmCodeList.add(new AlarmCodeVO("FOOTBRAKE ALARM",mRes
				.getString(R.string.alarm_code_FOOTBRAKEALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("HELP ME",mRes
				.getString(R.string.alarm_code_HELPME),true,true));
		alarmCodeList.add(new AlarmCodeVO("IGNITON OFF",mRes
				.getString(R.string.alarm_code_IGNITONOFF),true,false));
		alarmCodeList.add(new AlarmCodeVO("IGNITON ON",mRes
				.getString(R.string.alarm_code_IGNITONON),true,false));
		alarmCodeList.add(new AlarmCodeVO("IN",mRes
				.getString(R.string.alarm_code_IN),true,true));
		alarmCodeList.add(new AlarmCodeVO("IT",mRes
				.getString(R.string.alarm_code_IT),true,false));
		alarmCodeList.add(new AlarmCodeVO("LD",mRes
				.getString(R.string.alarm_code_LD),true,false));
		alarmCodeList.add(new AlarmCodeVO("LG",mRes
				.getString(R.string.alarm_code_LG),true,false));
		alarmCodeList.add(new AlarmCodeVO("LOAD",mRes
				.getString(R.string.alarm_code_LOAD),true,false));
		alarmCodeList.add(new AlarmCodeVO("LOW BATTERY",mRes
				.getString(R.string.alarm_code_LOWBATTERY),true,true));
		alarmCodeList.add(new AlarmCodeVO("MOVE",mRes
				.getString(R.string.alarm_code_MOVE),true,true));
		alarmCodeList.add(new AlarmCodeVO("MOVE ALARM",mRes
				.getString(R.string.alarm_code_MOVEALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("NO GPS",mRes
				.getString(R.string.alarm_code_NOGPS),true,true));
		alarmCodeList.add(new AlarmCodeVO("NO-LOAD",mRes
				.getString(R.string.alarm_code_NO_LOAD),true,false));
		alarmCodeList.add(new AlarmCodeVO("NOSIGNAL",mRes
				.getString(R.string.alarm_code_NOSIGNAL),true,false));
		alarmCodeList.add(new AlarmCodeVO("OIL",mRes
				.getString(R.string.alarm_code_OIL),true,true));
		alarmCodeList.add(new AlarmCodeVO("OUT",mRes
				.getString(R.string.alarm_code_OUT),true,true));
		alarmCodeList.add(new AlarmCodeVO("RFID",mRes
				.getString(R.string.alarm_code_RFID),true,false));
		alarmCodeList.add(new AlarmCodeVO("SENSOR",mRes
				.getString(R.string.alarm_code_SENSOR),true,true));
		alarmCodeList.add(new AlarmCodeVO("SENSOR ALARM",mRes
				.getString(R.string.alarm_code_SENSORALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("SPEED",mRes
				.getString(R.string.alarm_code_SPEED),true,true));
		alarmCodeList.add(new AlarmCodeVO("SPEED ALARM",mRes
				.getString(R.string.alarm_code_SPEEDALARM),true,true));
		alarmCodeList.add(new AlarmCodeVO("STOCKADE",mRes
				.getString(R.string.alarm_code_STOCKADE),true,true));
		alarmCodeList.add(new AlarmCodeVO("STOCKADE ALARM",mRes
				.getString(R.string.alarm_code_STOCKADEALARM),true,true));
		// This code includes its trailing colon, so a bare T does not match it.
		alarmCodeList.add(new AlarmCodeVO("T:",mRes
				.getString(R.string.alarm_code_T),true,true));
		alarmCodeList.add(new AlarmCodeVO("TRACKER",mRes
				.getString(R.string.alarm_code_TRACKER),true,false));
		alarmCodeList.add(new AlarmCodeVO("UT",mRes
				.getString(R.string.alarm_code_UT),true,false));
		alarmCodeList.add(new AlarmCodeVO("VR",mRes
				.getString(R.string.alarm_code_VR),true,true));
		alarmCodeList.add(new AlarmCodeVO("WT",mRes
				.getString(R.string.alarm_code_WT),true,false));
		alarmCodeList.add(new AlarmCodeVO("YT",mRes
				.getString(R.string.alarm_code_YT),true,false));
		// From here to the end of the table, every entry passes true for both flags.
		alarmCodeList.add(new AlarmCodeVO("DEEP SHOCK",mRes
				.getString(R.string.alarm_code_DEEPSHOCK),true,true));
		alarmCodeList.add(new AlarmCodeVO("WORK NOTIFY",mRes
				.getString(R.string.alarm_code_WORKNOTIFY),true,true));
		alarmCodeList.add(new AlarmCodeVO("SERVICE",mRes
				.getString(R.string.alarm_code_SERVICE),true,true));
		alarmCodeList.add(new AlarmCodeVO("LT",mRes
				.getString(R.string.alarm_code_LT),true,true));
		alarmCodeList.add(new AlarmCodeVO("LF",mRes
				.getString(R.string.alarm_code_LF),true,true));
		
		alarmCodeList.add(new AlarmCodeVO("HT",mRes
				.getString(R.string.alarm_code_HT),true,true));
		alarmCodeList.add(new AlarmCodeVO("MT",mRes
				.getString(R.string.alarm_code_MT),true,true));
		alarmCodeList.add(new AlarmCodeVO("OT",mRes
				.getString(R.string.alarm_code_OT),true,true));
		alarmCodeList.add(new AlarmCodeVO("JT",mRes
				.getString(R.string.alarm_code_JT),true,true));
		alarmCodeList.add(new AlarmCodeVO("DTC",mRes
				.getString(R.string.alarm_code_DTC),true,true));
		alarmCodeList.add(new AlarmCodeVO("XT",mRes
				.getString(R.string.alarm_code_XT),true,true));
		alarmCodeList.add(new AlarmCodeVO("NT",mRes
				.getString(R.string.alarm_code_NT),true,true));
		alarmCodeList.add(new AlarmCodeVO("KT",mRes
				.getString(R.string.alarm_code_KT),true,true));
		alarmCodeList.add(new AlarmCodeVO("PT",mRes
				.getString(R.string.alarm_code_PT),true,true));
		alarmCodeList.add(new AlarmCodeVO("ST",mRes
				.getString(R.string.alarm_code_ST),true,true));
		alarmCodeList.add(new AlarmCodeVO("DT",mRes
				.getString(R.string.alarm_code_DT),true,true));
		alarmCodeList.add(new AlarmCodeVO("GG",mRes
				.getString(R.string.alarm_code_GG),true,true));
		alarmCodeList.add(new AlarmCodeVO("QT",mRes
				.getString(R.string.alarm_code_QT),true,true));
		alarmCodeList.add(new AlarmCodeVO("TT",mRes
				.getString(R.string.alarm_code_TT),true,true));
		alarmCodeList.add(new AlarmCodeVO("JK",mRes
				.getString(R.string.alarm_code_JK),true,true));
		alarmCodeList.add(new AlarmCodeVO("ET",mRes
				.getString(R.string.alarm_code_ET),true,true));
		alarmCodeList.add(new AlarmCodeVO("GT",mRes
				.getString(R.string.alarm_code_GT),true,true));
		alarmCodeList.add(new AlarmCodeVO("BB",mRes
				.getString(R.string.alarm_code_BB),true,true));
		alarmCodeList.add(new AlarmCodeVO("BY",mRes
				.getString(R.string.alarm_code_BY),true,true));
		alarmCodeList.add(new AlarmCodeVO("BX",mRes
				.getString(R.string.alarm_code_BX),true,true));
	}
	
}
