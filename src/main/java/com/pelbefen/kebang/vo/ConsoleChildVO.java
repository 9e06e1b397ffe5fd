/*
 * Holds one tracked device's state, every value as a string, with a getter and setter per field;
 * the util helpers convert only the values they need. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.pelbefen.kebang.vo;

import java.io.Serializable;

public class ConsoleChildVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ConsoleChildVOUtil matches devices on this with equals, so entries in
	 * ConsoleActivity.mGpsList need a non-null IMEI.
	 */
	private String IMEI;
	private String Name;
	/**
	 * Chooses the map pin in GpsTypeBitmapUtil; only "1" and "2" pick an image other than the
	 * person pin.
	 */
	private String Type;
	private String Group;
	/**
	 * DataParser turns Lat and Lng into doubles for a LatLng, so both need decimal text, e.g.
	 * "22.5" and "114.0", whenever a marker position is built.
	 */
	private String Lat;
	private String Lng;
	private String Speed;
	/**
	 * Read as the pin's rotation in degrees; text that Float.parseFloat rejects means no rotation.
	 */
	private String Direction;
	private String Altitude;
	private String Oil;
	private String Oil2;
	private String Tempereture;
	private String LBS;
	private String AccStatus;
	private String DoorStatus;
	private String DateTime;
	/**
	 * TimeHelper.checkLastOnlineTime expects yyyy-MM-dd HH:mm:ss here. It counts the device online
	 * when this is at most ten minutes old, and blank text or another format counts as offline.
	 */
	private String LastOnlineTime;
	private String ExpiryDate;
	private String GpsAddress;
	private String StockadePoint;
	private String MoveAlarmCircle;

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public String getName() {
		return Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public String getType() {
		return Type;
	}

	public void setType(String Type) {
		this.Type = Type;
	}

	public String getGroup() {
		return Group;
	}

	public void setGroup(String Group) {
		this.Group = Group;
	}

	public String getLat() {
		return Lat;
	}

	public void setLat(String Lat) {
		this.Lat = Lat;
	}

	public String getLng() {
		return Lng;
	}

	public void setLng(String Lng) {
		this.Lng = Lng;
	}

	public String getSpeed() {
		return Speed;
	}

	public void setSpeed(String Speed) {
		this.Speed = Speed;
	}

	public String getDirection() {
		return Direction;
	}

	public void setDirection(String Direction) {
		this.Direction = Direction;
	}

	public String getAltitude() {
		return Altitude;
	}

	public void setAltitude(String Altitude) {
		this.Altitude = Altitude;
	}

	public String getOil() {
		return Oil;
	}

	public void setOil(String Oil) {
		this.Oil = Oil;
	}

	public String getOil2() {
		return Oil2;
	}

	public void setOil2(String Oil2) {
		this.Oil2 = Oil2;
	}

	public String getTempereture() {
		return Tempereture;
	}

	public void setTempereture(String Tempereture) {
		this.Tempereture = Tempereture;
	}

	public String getLBS() {
		return LBS;
	}

	public void setLBS(String LBS) {
		this.LBS = LBS;
	}

	public String getAccStatus() {
		return AccStatus;
	}

	public void setAccStatus(String AccStatus) {
		this.AccStatus = AccStatus;
	}

	public String getDoorStatus() {
		return DoorStatus;
	}

	public void setDoorStatus(String DoorStatus) {
		this.DoorStatus = DoorStatus;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String DateTime) {
		this.DateTime = DateTime;
	}

	public String getLastOnlineTime() {
		return LastOnlineTime;
	}

	public void setLastOnlineTime(String LastOnlineTime) {
		this.LastOnlineTime = LastOnlineTime;
	}

	public String getExpiryDate() {
		return ExpiryDate;
	}

	public void setExpiryDate(String ExpiryDate) {
		this.ExpiryDate = ExpiryDate;
	}

	public String getGpsAddress() {
		return GpsAddress;
	}

	public void setGpsAddress(String GpsAddress) {
		this.GpsAddress = GpsAddress;
	}

	public String getStockadePoint() {
		return StockadePoint;
	}

	public void setStockadePoint(String StockadePoint) {
		this.StockadePoint = StockadePoint;
	}

	public String getMoveAlarmCircle() {
		return MoveAlarmCircle;
	}

	public void setMoveAlarmCircle(String MoveAlarmCircle) {
		this.MoveAlarmCircle = MoveAlarmCircle;
	}

}
