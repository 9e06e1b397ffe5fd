/*
 * Element type for SubAccountParser, keeping only each entry's AccountID.
 */
package com.pelbefen.kebang.vo;

public class SubAccount {

	private String AccountID;

	public String getAccountID() {
		return AccountID;
	}

	public void setAccountID(String AccountID) {
		this.AccountID = AccountID;
	}

}
