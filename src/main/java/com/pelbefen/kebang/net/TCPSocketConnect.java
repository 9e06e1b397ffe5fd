/*
 * Runs one TCP connection on its own thread. run connects, flushes bytes queued by earlier write
 * calls, reports tcp_connected, then hands each read chunk to the callback until the stream ends,
 * and finally reports tcp_disconnect. write and disconnect may come from other threads; the object
 * lock orders them against connecting.
 */
package com.pelbefen.kebang.net;

import com.pelbefen.kebang.BaseActivity;
import com.pelbefen.kebang.util.DebugUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * 一条TCP连接：run() 建立连接后一直读取，把每次读到的字节交给回调。
 */
public class TCPSocketConnect implements Runnable {

	private static final String TAG = TCPSocketConnect.class.getName();
	private static final int CONNECT_TIMEOUT = 10000;

	private final TCPSocketCallback callback;
	private String ip;
	private int port;
	private Socket socket;
	private OutputStream out;
	/** 连接建立之前写入的数据，连上后发送 */
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private volatile boolean closed = false;

	public TCPSocketConnect(TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void setAddress(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
			// Setting out and flushing pending under one lock means a concurrent write lands
			// either in pending before the flush or on out after it, so queued bytes go first.
			synchronized (this) {
				socket = s;
				out = s.getOutputStream();
				// A disconnect during connecting wins: the socket is closed and no callback runs.
				if (closed) {
					s.close();
					return;
				}
				if (pending.size() > 0) {
					out.write(pending.toByteArray());
					out.flush();
					pending.reset();
				}
			}
		} catch (IOException e) {
			DebugUtil.i(TAG, "connect failed: " + e);
			// A failed connect skips both callbacks, and the error handler is told only when
			// disconnect has not been called.
			if (!closed) {
				BaseActivity.errorHandler.sendEmptyMessage(0);
			}
			return;
		}
		callback.tcp_connected();
		try {
			InputStream in = socket.getInputStream();
			byte[] buff = new byte[8192];
			int len;
			while ((len = in.read(buff)) != -1) {
				// Copied because the next read reuses buff; chunks follow read boundaries, not
				// request boundaries.
				callback.tcp_receive(Arrays.copyOf(buff, len));
			}
		} catch (IOException e) {
			DebugUtil.i(TAG, "read ended: " + e);
		}
		disconnect();
		callback.tcp_disconnect();
	}

	public synchronized void write(byte[] data) {
		try {
			if (out == null) {
				pending.write(data);
			} else {
				out.write(data);
				out.flush();
			}
		} catch (IOException e) {
			DebugUtil.i(TAG, "write failed: " + e);
		}
	}

	public synchronized void disconnect() {
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
