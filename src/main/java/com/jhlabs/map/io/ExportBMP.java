/*
 * Writes a map image as a Windows BMP through BMPEncoder and closes the stream, then, when a file
 * is given, stamps it with the Mac file type "BMP " and the application's creator signature.
 */
package com.jhlabs.map.io;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.jhlabs.image.encoder.BMPEncoder;
import com.jhlabs.map.ImageExporter;
import com.jhlabs.map.MapApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ExportBMP implements ImageExporter
{

public void exportImage( BufferedImage image, OutputStream os, File file,
	boolean showOptions, Object params ) throws IOException
    {
	BMPEncoder encoder = new BMPEncoder();
	encoder.encodeImage( image.getSource(), os );
	os.close();
	if ( file != null )
	    {
	    MRJFileUtils.setFileTypeAndCreator( file, new MRJOSType( "BMP " ),
		MapApplication.getInstance().getApplicationSignature() );
	    }
    }

public String toString()
    {
    return "Windows BMP";
    }
}
