/*
 * Target of LoginParser: the Login, MainUser and MSG keys fill the fields of the same names, and
 * absent keys leave null.
 */
package com.pelbefen.kebang.vo;

public class Login {

	private String Login;
	private String MainUser;
	private String MSG;

	public String getLogin() {
		return Login;
	}

	public void setLogin(String Login) {
		this.Login = Login;
	}

	public String getMainUser() {
		return MainUser;
	}

	public void setMainUser(String MainUser) {
		this.MainUser = MainUser;
	}

	public String getMSG() {
		return MSG;
	}

	public void setMSG(String MSG) {
		this.MSG = MSG;
	}

}
