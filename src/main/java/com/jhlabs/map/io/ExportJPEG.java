/*
 * Encodes a map image as JPEG with the com.sun codec, optionally after the user picks a quality on
 * a slider, then closes the stream and stamps a given file with Mac type "JPEG" and the
 * application's creator.
 */
package com.jhlabs.map.io;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.jhlabs.map.ImageExporter;
import com.jhlabs.map.MapApplication;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JSlider;

public class ExportJPEG implements ImageExporter
{
/**
 * Static, so the last chosen quality carries over to later exports in the same run; it is applied
 * only when the dialog is shown.
 */
private static float quality = 0.8f;

public void exportImage( BufferedImage image, OutputStream os, File file,
	boolean showOptions, Object params ) throws IOException
    {
	JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam( image );
	if ( showOptions )
	    {
	JSlider slider = new JSlider( 0, 100, 0 );
	slider.setValue( (int)(quality*100) );
	// Cancelling returns without writing anything or closing os.
	if ( JOptionPane.showConfirmDialog( null, slider,
	    "JPEG Quality", JOptionPane.OK_CANCEL_OPTION,
	    JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
	    return;
	// The slider's 0 to 100 maps onto 0.0 to 1.0, so 80 becomes 0.8.
	quality = (float)slider.getValue()/100;
	jep.setQuality( quality, true );
	}
	JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder( os );
	encoder.encode( image, jep );
	os.close();
	if ( file != null )
	    {
	    MRJFileUtils.setFileTypeAndCreator( file, new MRJOSType( "JPEG" ),
		MapApplication.getInstance().getApplicationSignature() );
	    }
    }

public String toString()
    {
    return "JPEG";
    }
}
