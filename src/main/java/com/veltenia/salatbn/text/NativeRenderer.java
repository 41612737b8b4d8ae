package com.veltenia.salatbn.text;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NativeRenderer {

	static {
		// Loads the native "render" library when the class is first used. Every native method
		// below depends on it.
		System.loadLibrary("render");
	}
	
	/**
	 * Reads the whole stream and passes its bytes to {@link #loadFont(byte[])}.
	 */
	public static void loadFontStream(InputStream fontStream) {
		// Reads one byte at a time until the end of the stream. The stream is never closed here,
		// so closing it stays with the caller.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			for(int b; (b = fontStream.read()) != -1; ) {
				output.write(b);
			}
			loadFont(output.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads font data for rendering.
	 * 
	 * @param fontData
	 *            Font file bytes.
	 */
	public static native void loadFont(byte[] fontData);

	/**
	 * Renders text into a bitmap.
	 * 
	 * @param txt
	 *            Text to be rendered.
	 */
	public static native Bitmap renderText(String txt, int size);

	/**
	 * Measures the given text.
	 * 
	 * @param txt
	 *            Text to be measured.
	 */
	public static native int[] getTextExtent(String txt, int size);

}
