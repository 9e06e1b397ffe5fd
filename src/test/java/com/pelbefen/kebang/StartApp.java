/*
 * Walks the launched login window twice: once recursively to print its visible texts, once to
 * measure, lay out and draw it into a 480x800 bitmap compressed to PNG.
 */
package com.pelbefen.kebang;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (README): the tracker stand-in runs, the app's settings point at it, and the
 * launcher screen comes up; its visible texts are printed and a picture is written to
 * target/login.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public final Host host = new Host();

	@Test
	public void start() throws Exception {
		LoginActivity login = host.launch(LoginActivity.class);
		View root = login.getWindow().getDecorView();
		System.out.println("Tracker stand-in on 127.0.0.1:" + host.server.tcpPort() + "; " + login.getClass().getSimpleName() + " shows:");
		print(root);
		// Measure and layout must come before draw, or the views have no size and draw nothing;
		// NATIVE graphics mode is what gives the canvas real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative, so a target folder must exist in the working directory or the
		// stream constructor throws.
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/login.png");
	}

	private static void print(View view) {
		// A hidden view is skipped with its whole subtree, so texts inside a gone container are
		// not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty text falls back to the hint in brackets; a view with neither prints [null].
			System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
