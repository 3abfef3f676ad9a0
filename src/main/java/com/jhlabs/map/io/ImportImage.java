/*
 * Loads a GIF or JPEG from a file or URL and waits for it to decode. It then copies the image into
 * an ARGB BufferedImage and puts it in a raster layer: the target layer if one is given, otherwise
 * a new layer that is added to the map.
 */
package com.jhlabs.map.io;

import com.jhlabs.app.StatusDisplay;
import com.jhlabs.map.ImportExportParams;
import com.jhlabs.map.Layer;
import com.jhlabs.map.Map;
import com.jhlabs.map.MapImport;
import com.jhlabs.map.layer.RasterLayer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.net.URL;

public class ImportImage implements MapImport
{

public String []getMimeTypes()
    {
    return new String[] { "image/gif", "image/jpeg", ".gif", ".jpg" };
    }

public void importData( ImportExportParams iep ) throws IOException
    {
    Map map = iep.getMap();
    StatusDisplay status = iep.getStatusDisplay();

    URL url = null;
    Image image;
    if ( iep.getFile() != null )
	{
	// url is recorded on the layer as its data source, while the toolkit loads the image itself
	// from the file path or URL.
	url = iep.getFile().toURL();
	image = iep.getFrame().getToolkit().getImage( iep.getFile().getPath() );
	}
    else
	{
	url = iep.getURL();
	image = iep.getFrame().getToolkit().getImage( iep.getURL() );
	}
    MediaTracker tracker = new MediaTracker( iep.getFrame() );
    tracker.addImage( image, 0 );
    try
	{
	status.showMessage( "Loading image..." );
	// Blocks until image 0 has loaded; an interrupt is ignored and the import goes on with
	// whatever has arrived.
	tracker.waitForID( 0 );
	}
	catch ( InterruptedException e )
	{
	}



    RasterLayer rasterLayer;
    Layer layer = iep.getLayer();
    if ( layer != null )
	{
	// A target layer that is not a RasterLayer is rejected rather than replaced.
	if ( !(layer instanceof RasterLayer) )
	    throw new IllegalArgumentException( "Images cannot be imported into this layer" );
	rasterLayer = (RasterLayer)layer;
	}
    else
	rasterLayer = new RasterLayer( iep.getName() );

    rasterLayer.setDataURL( url );
    ImageObserver io = iep.getApplication().getFrame();
    // Size is read with the frame as observer, and drawing into TYPE_INT_ARGB keeps any
    // transparency.
    BufferedImage bufferedImage = new BufferedImage(
	image.getWidth( io ), image.getHeight( io ),
	BufferedImage.TYPE_INT_ARGB );
    Graphics2D g = bufferedImage.createGraphics();
    g.drawImage( image, 0, 0, io );
    g.dispose();
    rasterLayer.setLayerImage( bufferedImage );
    // A new layer joins the map only after its image is set.
    if ( layer == null )
	map.addLayer( rasterLayer );
}

public String toString()
    {
    return "GIF/JPEG Image";
    }



}
