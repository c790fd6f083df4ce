/*
 * Stand-in for the Android Tesseract library's TessBaseAPI, whose native parts can't load on the JVM.
 * It has only the members that RunService calls, and hands the image on to Debian's `tesseract`
 * command (packages tesseract-ocr, tesseract-ocr-eng) with the data folder, language and variables given.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TessBaseAPI {
	private String dataPath;
	private String language;
	private final Map<String, String> variables = new LinkedHashMap<>();
	private File image;

	// datapath is the folder that holds tessdata/<language>.traineddata
	public boolean init(String datapath, String language) {
		this.dataPath = datapath;
		this.language = language;
		// Only checks that the file exists; the library's init also loads the data and returns
		// false if that fails.
		return new File(datapath, "tessdata/" + language + ".traineddata").isFile();
	}

	public boolean setVariable(String var, String value) {
		variables.put(var, value);
		// Always true here, unlike the library, which returns false for a variable Tesseract does
		// not know.
		return true;
	}

	// Written out as a binary PPM, which tesseract reads.
	public void setImage(Bitmap bmp) {
		clear();
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		byte[] rgb = new byte[w * h * 3];
		for (int i = 0; i < pixels.length; i++) {
			rgb[i * 3] = (byte) (pixels[i] >> 16);
			rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
			rgb[i * 3 + 2] = (byte) pixels[i];
		}
		try {
			image = File.createTempFile("tess", ".ppm");
			try (OutputStream out = new FileOutputStream(image)) {
				out.write(("P6\n" + w + " " + h + "\n255\n").getBytes("US-ASCII"));
				out.write(rgb);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getUTF8Text() {
		if (image == null) {
			return null;
		}
		List<String> command = new ArrayList<>();
		command.add("tesseract");
		command.add(image.getPath());
		command.add("stdout");
		command.add("--tessdata-dir");
		command.add(new File(dataPath, "tessdata").getPath());
		command.add("-l");
		command.add(language);
		// The library's own default page layout: one uniform block of text.
		command.add("--psm");
		command.add("6");
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			command.add("-c");
			command.add(variable.getKey() + "=" + variable.getValue());
		}
		try {
			Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = process.getInputStream()) {
				in.transferTo(text);
			}
			process.waitFor();
			return text.toString("UTF-8").trim();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return "";
		}
	}

	public void clear() {
		if (image != null) {
			image.delete();
			image = null;
		}
	}

	public void end() {
		clear();
		variables.clear();
	}
}
