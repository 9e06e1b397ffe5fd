/*
 * Events from TCPSocketConnect.run: connected, each read chunk, and connection end.
 */
package com.pelbefen.kebang.net;

public interface TCPSocketCallback {

	void tcp_receive(byte[] buff);

	void tcp_disconnect();

	void tcp_connected();
}
