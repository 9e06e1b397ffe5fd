/*
 * Pairs a group ID with its display name; both are set once by the constructor and never change.
 */
package com.pelbefen.kebang.vo;

public class ConsoleGroupVO {

	private String GroupID;
	private String GroupName;

	public ConsoleGroupVO(String GroupID, String GroupName) {
		this.GroupID = GroupID;
		this.GroupName = GroupName;
	}

	public String getGroupID() {
		return GroupID;
	}

	public String getGroupName() {
		return GroupName;
	}
}
