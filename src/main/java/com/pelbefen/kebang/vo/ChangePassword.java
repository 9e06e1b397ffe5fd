/*
 * Holds the string a response carries under its ChangePassword key, with the field named to match.
 */
package com.pelbefen.kebang.vo;

public class ChangePassword {

	private String ChangePassword;

	public String getChangePassword() {
		return ChangePassword;
	}

	public void setChangePassword(String ChangePassword) {
		this.ChangePassword = ChangePassword;
	}

}
