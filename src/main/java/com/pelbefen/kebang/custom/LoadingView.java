/*
 * An overlay that plays a frame animation and hides itself. The XML constructor inflates the
 * layout, starts the animation and hides the view. showLoading shows the view, cancels any earlier
 * timer through stop, and starts a thread that sleeps three seconds and then posts to
 * dismissLoadingHandler. Each call therefore restarts the full three-second countdown.
 */
package com.pelbefen.kebang.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbefen.kebang.R;

public class LoadingView extends LinearLayout {

	private LoadingView mLoadingView;
	private Thread autoCloseThread;
	private ImageView loadingImgV;
	private AnimationDrawable animationDrawable;

	/**
	 * This constructor skips all setup and leaves mLoadingView null, so showLoading only works on
	 * views built from XML.
	 */
	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLoadingView = this;

		mLoadingView.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_view, this);
		loadingImgV = (ImageView) findViewById(R.id.loading_view_img);

		loadingImgV.setImageResource(R.drawable.loading);
		animationDrawable = (AnimationDrawable) loadingImgV.getDrawable();
		animationDrawable.start();
	}

	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.setFocusable(true);
		mLoadingView.setFocusableInTouchMode(false);
		stop();
		startAutoClose();
	}

	public void dismissLoading() {
		mLoadingView.setVisibility(View.GONE);
	}

	public Handler dismissLoadingHandler = new Handler() // 隐藏加载视图
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissLoading();
		}
	};

	public void startAutoClose() {
		autoCloseThread = new Thread(new AutoCloseLoading());
		autoCloseThread.start();
	}

	public synchronized void stop() {
		if (autoCloseThread != null) {
			autoCloseThread.interrupt();
		}
		autoCloseThread = null;
		notifyAll();
	}

	private class AutoCloseLoading implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// A newer showLoading stopped this one; its own thread dismisses the view.
				return;
			}
			// The hide is posted rather than called directly, because the view must be changed on
			// its own thread, not this worker thread.
			dismissLoadingHandler.sendEmptyMessage(0);
		}
	}

}
