package com.jhlabs.map.feature;

import com.jhlabs.map.MapWritable;
import com.jhlabs.map.MapWriter;

import java.io.Serializable;

/**
 * The contour levels drawn over a grid: every multiple of the interval counted from the base.
 */
public class ContourInfo implements MapWritable, Serializable {
	private double interval = 10;
	private double base = 0;

	public ContourInfo() {
	}

	public ContourInfo(double interval, double base) {
		this.interval = interval;
		this.base = base;
	}

	public void setInterval(double interval) {
		this.interval = interval;
	}

	public void setBase(double base) {
		this.base = base;
	}

	/**
	 * The levels between min and max; none when the interval is not positive.
	 */
	public double[] getLevels(double min, double max) {
		if (!(interval > 0) || !(max >= min))
			return new double[0];
		double first = base + Math.ceil((min - base) / interval) * interval;
		int n = (int)Math.floor((max - first) / interval) + 1;
		double[] levels = new double[Math.max(0, n)];
		for (int i = 0; i < levels.length; i++)
			levels[i] = first + i * interval;
		return levels;
	}

	public void write(MapWriter out) {
		out.startObject("contour-info");
		out.writeAttribute("interval", interval);
		out.writeAttribute("base", base);
		out.endObject();
	}
}
