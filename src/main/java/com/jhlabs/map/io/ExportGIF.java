/*
 * Writes a map image as GIF: the image first passes through QuantizeFilter, since GIF holds at
 * most 256 colours, then GifEncoder writes it to the stream, and a given file is stamped with Mac
 * type "GIFf" and the application's creator signature.
 */
package com.jhlabs.map.io;

import Acme.JPM.Encoders.GifEncoder;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.jhlabs.image.QuantizeFilter;
import com.jhlabs.map.ImageExporter;
import com.jhlabs.map.MapApplication;

import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class ExportGIF implements ImageExporter
{

public void exportImage( BufferedImage image, OutputStream fos, File file,
	boolean showOptions, Object params ) throws IOException
    {
        ImageProducer q = new FilteredImageSource( image.getSource(), new QuantizeFilter() );
	GifEncoder encoder = new GifEncoder( q, fos );
	encoder.encode();
	if ( file != null )
	    {
	    MRJFileUtils.setFileTypeAndCreator( file, new MRJOSType( "GIFf" ),
		MapApplication.getInstance().getApplicationSignature() );
	    }
    }

public String toString()
    {
    return "Compuserve GIF";
    }
}
