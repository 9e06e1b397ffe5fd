/*
 * Element type for GetServerParser: a name, IP and port per server. The port stays text, while
 * TCPSocketConnect.setAddress takes an int, so it must be parsed first.
 */
package com.pelbefen.kebang.vo;

public class Server {

	private String servername;
	private String serverip;
	private String port;

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getServerip() {
		return serverip;
	}

	public void setServerip(String serverip) {
		this.serverip = serverip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

}
