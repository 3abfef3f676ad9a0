/*
 * Contract for writing a BufferedImage to an output stream or file, with a quiet flag and an
 * untyped extra argument.
 */
package com.jhlabs.map;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface ImageExporter {
	public void exportImage(BufferedImage i, OutputStream os, File f,
			boolean quiet, Object extra) throws IOException;
}
