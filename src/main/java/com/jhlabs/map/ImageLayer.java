/*
 * A map layer that paints one image over the whole view plus a list of tiles, each stretched over
 * its own map rectangle. The images are transient, so custom writeObject and readObject methods
 * store them as GIF bytes made by GifEncoder and rebuild them with the default Toolkit, writing
 * null for a missing image. The stream holds, in order, the default fields, the image, the tiles
 * vector and the bounds, and readObject must read them in that order. An online layer writes three
 * nulls instead, so its image, tiles and bounds are not saved.
 */
package com.jhlabs.map;

import Acme.JPM.Encoders.GifEncoder;

import com.jhlabs.map.geom.DRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageLayer extends AbstractLayer implements Serializable {
	static final long serialVersionUID = 2095394109903690414L;

	/**
	 * An inner, non-static class, so serializing a tile also serializes the ImageLayer that
	 * encloses it.
	 */
	public class Tile implements Serializable {
		static final long serialVersionUID = -3400761373612224396L;

		transient Image image;

		Rectangle2D bounds;

		public Tile() {
			this.image = null;
			this.bounds = null;
		}

		public Tile(Image image, Rectangle2D bounds) {
			this.image = image;
			this.bounds = bounds;
		}

		/**
		 * Writes bounds first and then the image; readObject reads them back in the same order.
		 */
		private void writeObject(ObjectOutputStream os)
				throws IOException {
System.out.println("write tile");
			os.writeObject(bounds);

			writeImage(image, os);
		}

		private void readObject(ObjectInputStream is)
				throws IOException, ClassNotFoundException {
System.out.println("read tile");
			bounds = (Rectangle2D) is.readObject();
			image = readImage(is);
		}
	}

	/**
	 * Stretched over the whole view size, whatever the layer bounds are.
	 */
	protected transient Image image = null;

	protected transient Vector tiles = null;

	protected transient Rectangle2D bounds;

	protected String serverName;

	private static Icon icon;

	public ImageLayer() {
		this(null, null, null);
	}

	public ImageLayer(Image image, String name, String serverName) {
		super(name);
		this.image = image;
		this.serverName = serverName;
		// A new layer covers the world bounds until setBounds is called.
		bounds = MapMath.WORLD_BOUNDS;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerName() {
		return serverName;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	/**
	 * The full-view image is drawn first and the tiles over it, in list order, so later tiles
	 * cover earlier ones.
	 */
	public void paintLayer(Graphics2D g, MapPainter view, Color overrideColor) {
		g.getClipBounds();
		if (image != null) {
			Dimension size = view.getViewSize();
			g.drawImage(image, 0, 0, size.width, size.height, view
					.getImageObserver());
		}
		if (tiles != null) {
			for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
				Tile tile = (Tile) e.nextElement();
				Rectangle r = view.transform(tile.bounds);
				g.drawImage(tile.image, r.x, r.y, r.width, r.height,
						view.getImageObserver());
			}
		}
	}

	/**
	 * When bounds is null, for example after reading a layer that was saved online, a very large
	 * rectangle is created and kept.
	 */
	public Rectangle2D getBounds() {
		if (bounds == null) {
			bounds = new DRectangle(0, 0, 999999, 999999);
		}
		return bounds;
	}

	public void setTiles(Vector tiles) {
		this.tiles = tiles;
	}

	public Vector getTiles() {
		return tiles;
	}

	/**
	 * The tile list is created on first use, so getTiles returns null until a tile is added or
	 * setTiles is called.
	 */
	public void addTile(Image image, Rectangle2D bounds) {
		if (tiles == null) {
			tiles = new Vector();
		}
		tiles.addElement(new Tile(image, bounds));
	}

	public void unload() {
		setImage(null);
		setTiles(null);
	}

	public Icon getIcon() {
		if (icon == null) {
			icon = new ImageIcon(getClass().getResource("ImageLayer.gif"));
		}
		return icon;
	}

	public void writeAttributes(MapWriter out) {
		super.writeAttributes(out);
		out.writeAttribute("serverName", getServerName());
	}

	public void write(MapWriter out) {
		out.startObject("image_layer");
		writeAttributes(out);
		out.endObject();
	}

	/**
	 * A null image is written as a null object, which readImage turns back into a null image.
	 */
	private static void writeImage(Image i, ObjectOutputStream os)
			throws IOException {
		if (i == null) {
			os.writeObject(null);
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GifEncoder encoder = new GifEncoder(i.getSource(), out);
		encoder.encode();
		os.writeObject(out.toByteArray());
		out.close();
	}

	/**
	 * Reads the byte array that writeImage wrote; null in the stream gives a null image.
	 */
	public static Image readImage(ObjectInputStream is)
			throws ClassNotFoundException, IOException {
		Image image = null;
		byte[] pixels = (byte[]) is.readObject();
		if (pixels != null) {
			image = Toolkit.getDefaultToolkit().createImage(pixels);
		}
		return image;
	}

	private void writeObject(ObjectOutputStream os) throws IOException {
System.out.println("***write object: image layer");		
		os.defaultWriteObject();
		// Writes three nulls in the slots of the image, the tiles and the bounds, so readObject
		// keeps the same layout and returns a layer with none of them.
		if (isOnline()) {
			os.writeObject(null);
			os.writeObject(null);
			os.writeObject(null);
		} else {
			writeImage(image, os);
			os.writeObject(tiles);
			os.writeObject(bounds);
		}
	}

	private void readObject(ObjectInputStream is)
			throws ClassNotFoundException, IOException {
System.out.println("***read object: image layer");		
		is.defaultReadObject();
System.out.println("readming image");
		image = readImage(is);
System.out.println("reading tiles");
		tiles = (Vector) is.readObject();
System.out.println("reading bounds");
		bounds = (Rectangle2D) is.readObject();
System.out.println("all done");
	}
}
