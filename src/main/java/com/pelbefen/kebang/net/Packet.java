/*
 * Holds one request string; pack replaces it and getMsg returns it unchanged.
 */
package com.pelbefen.kebang.net;

/**
 * 一条请求：服务器协议没有分帧，请求原样发送。
 */
public class Packet {

	private String msg = "";

	public void pack(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
