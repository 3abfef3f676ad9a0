/*
 * Converts between planar coordinates and keyspan grid references, which are a three-character
 * primary block code followed by two-digit secondary, major and minor cell numbers. The static
 * table ksHash gives each primary block's rectangle. parse pads a short reference, looks up its
 * block, and divides that block 8 by 8 and then twice 10 by 10, returning the bottom-left corner
 * of the last cell. format runs the same division in reverse after scanning the table for the
 * block that holds the point. toBase and fromBase pass points through unchanged, so parsed and
 * formatted values are already base coordinates.
 */
package com.jhlabs.map.coord;

import com.jhlabs.map.CoordinateSystem;
import com.jhlabs.map.Unit;
import com.jhlabs.map.geom.DPoint;
import com.jhlabs.map.proj.Projection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;

public class KeyspanCoordSys extends CoordinateSystem {
	/**
	 * Pinned so that serialized instances stay compatible when this class is recompiled.
	 */
	static final long serialVersionUID = -1231151260778820982L;

	protected Projection projection;
	protected Unit units;

	/**
	 * Class-wide number formatter, separate from the format methods below, which build their own
	 * DecimalFormat for grid references.
	 */
	public static NumberFormat format = NumberFormat.getNumberInstance();

	static {
		// getNumberInstance takes the default locale, so that locale decides the decimal
		// separator; these settings cap output at two decimals and drop grouping separators.
		format.setMaximumFractionDigits(2);
		format.setGroupingUsed(false);
	}

	protected static Hashtable ksHash;

	static {
		// Keys are primary block codes held as three-character strings, and parseGrid matches them
		// exactly, so a code must keep its leading zeros. Each entry's four numbers go to the
		// KSBlock constructor. Within a run, consecutive codes step by 16800 in the second and
		// fourth numbers, and each new run steps by 26400 in the first and third. The capacity of
		// 220 is only a sizing hint.
		ksHash = new Hashtable(220);
		ksHash.put("251", new KSBlock(0, 151200, 26400, 168000));
		ksHash.put("252", new KSBlock(0, 134400, 26400, 151200));
		ksHash.put("253", new KSBlock(0, 117600, 26400, 134400));
		ksHash.put("254", new KSBlock(0, 100800, 26400, 117600));
		ksHash.put("255", new KSBlock(0, 84000, 26400, 100800));
		ksHash.put("256", new KSBlock(0, 67200, 26400, 84000));
		ksHash.put("257", new KSBlock(0, 50400, 26400, 67200));
		ksHash.put("258", new KSBlock(0, 33600, 26400, 50400));
		ksHash.put("259", new KSBlock(0, 16800, 26400, 33600));
		ksHash.put("260", new KSBlock(0, 0, 26400, 16800));

		ksHash.put("261", new KSBlock(26400, 151200, 52800, 168000));
		ksHash.put("262", new KSBlock(26400, 134400, 52800, 151200));
		ksHash.put("263", new KSBlock(26400, 117600, 52800, 134400));
		ksHash.put("264", new KSBlock(26400, 100800, 52800, 117600));
		ksHash.put("265", new KSBlock(26400, 84000, 52800, 100800));
		ksHash.put("266", new KSBlock(26400, 67200, 52800, 84000));
		ksHash.put("267", new KSBlock(26400, 50400, 52800, 67200));
		ksHash.put("268", new KSBlock(26400, 33600, 52800, 50400));
		ksHash.put("269", new KSBlock(26400, 16800, 52800, 33600));
		ksHash.put("270", new KSBlock(26400, 0, 52800, 16800));

		ksHash.put("271", new KSBlock(52800, 151200, 79200, 168000));
		ksHash.put("272", new KSBlock(52800, 134400, 79200, 151200));
		ksHash.put("273", new KSBlock(52800, 117600, 79200, 134400));
		ksHash.put("274", new KSBlock(52800, 100800, 79200, 117600));
		ksHash.put("275", new KSBlock(52800, 84000, 79200, 100800));
		ksHash.put("276", new KSBlock(52800, 67200, 79200, 84000));
		ksHash.put("277", new KSBlock(52800, 50400, 79200, 67200));
		ksHash.put("278", new KSBlock(52800, 33600, 79200, 50400));
		ksHash.put("279", new KSBlock(52800, 16800, 79200, 33600));
		ksHash.put("280", new KSBlock(52800, 0, 79200, 16800));

		ksHash.put("281", new KSBlock(79200, 151200, 105600, 168000));
		ksHash.put("282", new KSBlock(79200, 134400, 105600, 151200));
		ksHash.put("283", new KSBlock(79200, 117600, 105600, 134400));
		ksHash.put("284", new KSBlock(79200, 100800, 105600, 117600));
		ksHash.put("285", new KSBlock(79200, 84000, 105600, 100800));
		ksHash.put("286", new KSBlock(79200, 67200, 105600, 84000));
		ksHash.put("287", new KSBlock(79200, 50400, 105600, 67200));
		ksHash.put("288", new KSBlock(79200, 33600, 105600, 50400));
		ksHash.put("290", new KSBlock(79200, 0, 105600, 16800));

		ksHash.put("291", new KSBlock(105600, 151200, 132000, 168000));
		ksHash.put("292", new KSBlock(105600, 134400, 132000, 151200));
		ksHash.put("293", new KSBlock(105600, 117600, 132000, 134400));
		ksHash.put("294", new KSBlock(105600, 100800, 132000, 117600));
		ksHash.put("295", new KSBlock(105600, 84000, 132000, 100800));
		ksHash.put("296", new KSBlock(105600, 67200, 132000, 84000));
		ksHash.put("297", new KSBlock(105600, 50400, 132000, 67200));

		ksHash.put("300", new KSBlock(105600, 0, 132000, 16800));

		// The codes from 001 onward continue the table. parse finds a block by its key alone, so
		// the order of insertion has no effect on decoding.
		ksHash.put("001", new KSBlock(79200, 16800, 105600, 33600));
		ksHash.put("002", new KSBlock(105600, 33600, 132000, 50400));
		ksHash.put("003", new KSBlock(105600, 16800, 132000, 33600));
		ksHash.put("004", new KSBlock(132000, 134400, 158400, 151200));
		ksHash.put("005", new KSBlock(132000, 117600, 158400, 134400));
		ksHash.put("006", new KSBlock(132000, 100800, 158400, 117600));
		ksHash.put("007", new KSBlock(132000, 84000, 158400, 100800));
		ksHash.put("008", new KSBlock(132000, 67200, 158400, 84000));
		ksHash.put("009", new KSBlock(132000, 50400, 158400, 67200));
		ksHash.put("010", new KSBlock(132000, 33600, 158400, 50400));
		ksHash.put("011", new KSBlock(158400, 151200, 184800, 168000));
		ksHash.put("012", new KSBlock(158400, 134400, 184800, 151200));
		ksHash.put("013", new KSBlock(158400, 117600, 184800, 134400));
		ksHash.put("014", new KSBlock(158400, 100800, 184800, 117600));
		ksHash.put("015", new KSBlock(158400, 84000, 184800, 100800));
		ksHash.put("016", new KSBlock(158400, 67200, 184800, 84000));
		ksHash.put("017", new KSBlock(158400, 50400, 184800, 67200));
		ksHash.put("018", new KSBlock(158400, 33600, 184800, 50400));
		ksHash.put("019", new KSBlock(184800, 151200, 211200, 168000));
		ksHash.put("020", new KSBlock(184800, 134400, 211200, 151200));
		ksHash.put("021", new KSBlock(184800, 117600, 211200, 134400));
		ksHash.put("022", new KSBlock(184800, 100800, 211200, 117600));
		ksHash.put("023", new KSBlock(184800, 84000, 211200, 100800));
		ksHash.put("024", new KSBlock(184800, 67200, 211200, 84000));
		ksHash.put("025", new KSBlock(184800, 50400, 211200, 67200));
		ksHash.put("026", new KSBlock(184800, 33600, 211200, 50400));
		ksHash.put("027", new KSBlock(211200, 168000, 237600, 184800));
		ksHash.put("028", new KSBlock(211200, 151200, 237600, 168000));
		ksHash.put("029", new KSBlock(211200, 134400, 237600, 151200));
		ksHash.put("030", new KSBlock(211200, 117600, 237600, 134400));
		ksHash.put("031", new KSBlock(211200, 100800, 237600, 117600));
		ksHash.put("032", new KSBlock(211200, 84000, 237600, 100800));
		ksHash.put("033", new KSBlock(211200, 67200, 237600, 84000));
		ksHash.put("034", new KSBlock(211200, 50400, 237600, 67200));
		ksHash.put("035", new KSBlock(211200, 33600, 237600, 50400));
		ksHash.put("036", new KSBlock(237600, 168000, 264000, 184800));
		ksHash.put("037", new KSBlock(237600, 151200, 264000, 168000));
		ksHash.put("038", new KSBlock(237600, 134400, 264000, 151200));
		ksHash.put("039", new KSBlock(237600, 117600, 264000, 134400));
		ksHash.put("040", new KSBlock(237600, 100800, 264000, 117600));
		ksHash.put("041", new KSBlock(237600, 84000, 264000, 100800));
		ksHash.put("042", new KSBlock(237600, 67200, 264000, 84000));
		ksHash.put("043", new KSBlock(237600, 50400, 264000, 67200));
		ksHash.put("044", new KSBlock(237600, 33600, 264000, 50400));
		ksHash.put("045", new KSBlock(264000, 151200, 290400, 168000));
		ksHash.put("046", new KSBlock(264000, 134400, 290400, 151200));
		ksHash.put("047", new KSBlock(264000, 117600, 290400, 134400));
		ksHash.put("048", new KSBlock(264000, 100800, 290400, 117600));
		ksHash.put("049", new KSBlock(264000, 84000, 290400, 100800));
		ksHash.put("050", new KSBlock(264000, 67200, 290400, 84000));
		ksHash.put("051", new KSBlock(264000, 50400, 290400, 67200));
		ksHash.put("052", new KSBlock(290400, 168000, 316800, 184800));
		ksHash.put("053", new KSBlock(290400, 151200, 316800, 168000));
		ksHash.put("054", new KSBlock(290400, 134400, 316800, 151200));
		ksHash.put("055", new KSBlock(290400, 117600, 316800, 134400));
		ksHash.put("056", new KSBlock(290400, 100800, 316800, 117600));
		ksHash.put("057", new KSBlock(290400, 84000, 316800, 100800));
		ksHash.put("058", new KSBlock(290400, 67200, 316800, 84000));
		ksHash.put("059", new KSBlock(290400, 50400, 316800, 67200));
		ksHash.put("060", new KSBlock(316800, 168000, 343200, 184800));
		ksHash.put("061", new KSBlock(316800, 151200, 343200, 168000));
		ksHash.put("062", new KSBlock(316800, 134400, 343200, 151200));
		ksHash.put("063", new KSBlock(316800, 117600, 343200, 134400));
		ksHash.put("064", new KSBlock(316800, 100800, 343200, 117600));
		ksHash.put("065", new KSBlock(316800, 84000, 343200, 100800));
		ksHash.put("066", new KSBlock(316800, 67200, 343200, 84000));
		ksHash.put("067", new KSBlock(316800, 50400, 343200, 67200));
		ksHash.put("068", new KSBlock(343200, 168000, 369600, 184800));
		ksHash.put("069", new KSBlock(343200, 151200, 369600, 168000));
		ksHash.put("070", new KSBlock(343200, 134400, 369600, 151200));
		ksHash.put("071", new KSBlock(343200, 117600, 369600, 134400));
		ksHash.put("072", new KSBlock(343200, 100800, 369600, 117600));
		ksHash.put("073", new KSBlock(343200, 84000, 369600, 100800));
		ksHash.put("074", new KSBlock(343200, 67200, 369600, 84000));
		ksHash.put("075", new KSBlock(369600, 168000, 396000, 184800));
		ksHash.put("076", new KSBlock(369600, 151200, 396000, 168000));
		ksHash.put("077", new KSBlock(369600, 134400, 396000, 151200));
		ksHash.put("078", new KSBlock(369600, 117600, 396000, 134400));
		ksHash.put("079", new KSBlock(369600, 100800, 396000, 117600));
		ksHash.put("080", new KSBlock(369600, 84000, 396000, 100800));
		ksHash.put("081", new KSBlock(396000, 168000, 422400, 184800));
		ksHash.put("082", new KSBlock(396000, 151200, 422400, 168000));
		ksHash.put("083", new KSBlock(396000, 134400, 422400, 151200));
		ksHash.put("084", new KSBlock(396000, 117600, 422400, 134400));
		ksHash.put("085", new KSBlock(396000, 100800, 422400, 117600));
		ksHash.put("086", new KSBlock(396000, 84000, 422400, 100800));
		ksHash.put("087", new KSBlock(422400, 184800, 448800, 201600));
		ksHash.put("088", new KSBlock(422400, 168000, 448800, 184800));
		ksHash.put("089", new KSBlock(422400, 151200, 448800, 168000));
		ksHash.put("090", new KSBlock(422400, 134400, 448800, 151200));
		ksHash.put("091", new KSBlock(422400, 117600, 448800, 134400));
		ksHash.put("092", new KSBlock(422400, 100800, 448800, 117600));
		ksHash.put("093", new KSBlock(448800, 201600, 475200, 218400));
		ksHash.put("094", new KSBlock(448800, 184800, 475200, 201600));
		ksHash.put("095", new KSBlock(448800, 168000, 475200, 184800));
		ksHash.put("096", new KSBlock(448800, 151200, 475200, 168000));
		ksHash.put("097", new KSBlock(448800, 134400, 475200, 151200));
		ksHash.put("098", new KSBlock(448800, 117600, 475200, 134400));
		ksHash.put("099", new KSBlock(475200, 218400, 501600, 235200));
		ksHash.put("100", new KSBlock(475200, 201600, 501600, 218400));
		ksHash.put("101", new KSBlock(475200, 184800, 501600, 201600));
		ksHash.put("102", new KSBlock(475200, 168000, 501600, 184800));
		ksHash.put("103", new KSBlock(475200, 151200, 501600, 168000));
		ksHash.put("104", new KSBlock(475200, 134400, 501600, 151200));
		ksHash.put("105", new KSBlock(475200, 117600, 501600, 134400));
		ksHash.put("106", new KSBlock(501600, 235200, 528000, 252000));
		ksHash.put("107", new KSBlock(501600, 218400, 528000, 235200));
		ksHash.put("108", new KSBlock(501600, 201600, 528000, 218400));
		ksHash.put("109", new KSBlock(501600, 184800, 528000, 201600));
		ksHash.put("110", new KSBlock(501600, 168000, 528000, 184800));
		ksHash.put("111", new KSBlock(501600, 151200, 528000, 168000));
		ksHash.put("112", new KSBlock(501600, 134400, 528000, 151200));
		ksHash.put("113", new KSBlock(528000, 252000, 554400, 268800));
		ksHash.put("114", new KSBlock(528000, 235200, 554400, 252000));
		ksHash.put("115", new KSBlock(528000, 218400, 554400, 235200));
		ksHash.put("116", new KSBlock(528000, 201600, 554400, 218400));
		ksHash.put("117", new KSBlock(528000, 184800, 554400, 201600));
		ksHash.put("118", new KSBlock(528000, 168000, 554400, 184800));
		ksHash.put("119", new KSBlock(528000, 134400, 554400, 151200));
		ksHash.put("120", new KSBlock(554400, 252000, 580800, 268800));
		ksHash.put("121", new KSBlock(554400, 235200, 580800, 252000));
		ksHash.put("122", new KSBlock(554400, 201600, 580800, 218400));
		ksHash.put("123", new KSBlock(554400, 184800, 580800, 201600));
		ksHash.put("124", new KSBlock(554400, 168000, 580800, 184800));
		ksHash.put("125", new KSBlock(554400, 151200, 580800, 168000));
		ksHash.put("126", new KSBlock(580800, 235200, 607200, 252000));
		ksHash.put("127", new KSBlock(580800, 218400, 607200, 235200));
		ksHash.put("128", new KSBlock(580800, 201600, 607200, 218400));
		ksHash.put("129", new KSBlock(580800, 184800, 607200, 201600));
		ksHash.put("130", new KSBlock(580800, 168000, 607200, 184800));
		ksHash.put("131", new KSBlock(607200, 201600, 633600, 218400));
		ksHash.put("132", new KSBlock(607200, 184800, 633600, 201600));
		ksHash.put("133", new KSBlock(633600, 218400, 660000, 235200));
		ksHash.put("134", new KSBlock(633600, 201600, 660000, 218400));
		ksHash.put("135", new KSBlock(660000, 218400, 686400, 235200));
	}

	/**
	 * Returns null, so no base system is declared to convert through; this matches toBase and
	 * fromBase, which leave points untouched.
	 */
	public CoordinateSystem getBaseCoordinateSystem() {
		return null;
	}

	/**
	 * Callers get null rather than the bounds of the block table.
	 */
	public Rectangle2D getExtent() {
		return null;
	}

	/**
	 * parse a String and return a Point in the base (unit) coordinate system; a reference that
	 * cannot be decoded is reported as callers of a coordinate system expect.
	 */
	public DPoint parse(String sGrid) throws ParseException {
		try {
			return parseGrid(sGrid);
		} catch (NumberFormatException e) {
			// The error offset is fixed at 0 because the failing sub-field isn't tracked by
			// position; the message from parseGrid names the bad part instead.
			throw new ParseException(e.getMessage(), 0);
		}
	}

	private DPoint parseGrid(String sGrid) throws NumberFormatException {
		// decode source grid reference, padding short references to full length
		switch (sGrid.length()) {
			// Fewer than three characters cannot hold a primary block code, so these lengths fail
			// before any lookup.
			case 0 :
			case 1:
			case 2 :
				throw new NumberFormatException(
					"Unknown primary block: " + sGrid);
				// we can cope with just the keyspan
			case 3 :
				// Each padding case brings the string to exactly nine characters: 3 for the block
				// and 2 each for the secondary, major and minor fields. A bare block code such as
				// "251" becomes secondary 08, major 09 and minor 09.
				sGrid += "080909";
				break;
				// lacking TENS
			case 4 :
				// Example: "2511" becomes "251100909", which reads as secondary 10, major 09 and
				// minor 09.
				sGrid += "00909";
				break;
				// lacking HUNDREDS
			case 5 :
				sGrid += "0909";
				break;
				// lacking THOUSANDS
			case 6 :
				// Example: "251011" becomes "251011009", which reads as secondary 01, major 10 and
				// minor 09.
				sGrid += "009";
				break;
				// lacking TENTHOUSANDS
			case 7 :
				sGrid += "09";
				break;
				// lacking HUNDRED THOUSANDS
			case 8 :
				// Example: "25101123" becomes "251011230", so its last digit becomes the tens
				// digit of minor 30.
				sGrid += "0";
				break;
			// Nine or more characters pass unpadded, and the fixed substrings below ignore
			// anything after the ninth.
			default :
				break;
		}
		// The fields sit at fixed positions: block at 0-2, secondary at 3-4, major at 5-6 and
		// minor at 7-8.
		String sBB = sGrid.substring(0, 3);
		String sSS = sGrid.substring(3, 5);
		String sMaj = sGrid.substring(5, 7);
		String sMin = sGrid.substring(7, 9);

		// SANITY CHECK (ERRORS & OVERFLOWS)
		if (!ksHash.containsKey(sBB)) {
			throw new NumberFormatException(
				"Unknown primary block: " + sBB);
		}

		// get primary block extents..
		KSBlock pBlock = (KSBlock) ksHash.get(sBB);
		// The origin and size of the primary block drive every later subdivision.
		double pLeft = pBlock.l;
		double pBottom = pBlock.b;
		double pWidth = pBlock.r - pBlock.l;
		double pHeight = pBlock.t - pBlock.b;

		// find secondary grid ref as an int
		int nSec = 0;
		try {
			// parseInt rejects non-numeric pairs such as "A1", and that failure is rethrown with a
			// message naming the secondary field.
			nSec = Integer.parseInt(sSS);
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Bad 2ndary block: " + sSS);
		}
		double sWidth = pWidth / 8;
		double sHeight = pHeight / 8;

		// 2ndary block is an 8*8 array.
		// blocks run north to south, then west (left) to east.
		// hence 01 in top LH corner

		double sLeft = pLeft + ((nSec - 1) / 8) * sWidth;
		double sBottom = pBottom + (7 - (nSec - 1) % 8) * sHeight;

		// decode Major grid
		int nMaj = 0;
		try {
			nMaj = Integer.parseInt(sMaj);
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Bad major grid: " + sMaj);
		}
		double mWidth = sWidth / 10;
		double mHeight = sHeight / 10;
		// The tens digit picks the column from the west and the units digit picks the row from the
		// top. Example: nMaj 37 gives mLeft = sLeft + 3*mWidth and mBottom = sBottom +
		// (9-7)*mHeight = sBottom + 2*mHeight.
		double mLeft = sLeft + (nMaj / 10) * mWidth;
		double mBottom = sBottom + (9 - nMaj % 10) * mHeight;

		// decode minor grid reference
		int nMin = 0;
		try {
			nMin = Integer.parseInt(sMin);
		} catch (NumberFormatException e) {
			throw new NumberFormatException("Bad minor grid: " + sMin);
		}
		// Each minor cell is 1/800 of the primary block in width and in height (8 times 10 times
		// 10), and the same tens-column, units-row rule applies.
		double minWidth = mWidth / 10;
		double minHeight = mHeight / 10;
		double minLeft = mLeft + (nMin / 10) * minWidth;
		double minBottom = mBottom + (9 - nMin % 10) * minHeight;

		// result is the bottom left corner of the minor grid square
		double fx = minLeft;
		double fy = minBottom;

		// Prints each decoded reference and its result to standard output.
		System.out.println("grid " + sGrid + " ==> " + fx + ", " + fy);
		return new DPoint(fx, fy);
	}

	public String format(Point2D p) {
		// Delegates with abbrev set to true.
		return format(p.getX(), p.getY(), true);
	}

	public String format(double fx, double fy, boolean abbrev) {
		KSBlock pBlock = null;
		String sGrid = null;
		// Bounds are half-open: the left and bottom edges are inclusive and the right and top
		// edges exclusive. A point on an edge shared by two blocks therefore belongs to the block
		// on its right or above.
		for (Enumeration e = ksHash.keys(); e.hasMoreElements();) {
			String sB = (String) e.nextElement();
			KSBlock tb = (KSBlock) ksHash.get(sB);
			if (fx >= tb.l
				&& fx < tb.r
				&& fy >= tb.b
				&& fy < tb.t) {
				pBlock = tb;
				sGrid = sB;
				break;
			}
		}
		// A point outside every block, including one exactly on a block's outer right or top edge,
		// gets this text instead of a reference.
		if (pBlock == null) {
			// NOT FOUND
			return "Outside of grid";
		}

		double pBlockWidth = pBlock.r - pBlock.l;
		double pBlockHeight = pBlock.t - pBlock.b;
		double pBlockLeft = pBlock.l;
		double pBlockBottom = pBlock.b;

		// calc position within primary block..
		double pXRes = fx - pBlockLeft;
		double pYRes = fy - pBlockBottom;

		// generate 2ndary block index..

		// secondary block division is :
		double sBlockWidth = pBlockWidth / 8;
		double sBlockHeight = pBlockHeight / 8;

		// ..which gives us the secondary block:
		int nSecBlock_x = (int) (pXRes / sBlockWidth);
		int nSecBlock_y = (int) (pYRes / sBlockHeight);
		double sLeft = ((nSecBlock_x * sBlockWidth) + pBlockLeft);
		double sBottom = ((nSecBlock_y * sBlockHeight) + pBlockBottom);

		// ..and finally the resultant 2ndary block number
		// ( numbering goes top to bottom, left to right, starting at 01 )
		int nSec = ((7 - nSecBlock_y) + (8 * nSecBlock_x)) + 1;

		// calc position within secondary block..
		double sXRes = fx - sLeft;
		double sYRes = fy - sBottom;

		// generate Major block index...
		double mBlockWidth = sBlockWidth / 10;
		double mBlockHeight = sBlockHeight / 10;

		// ..which gives us the major block:
		int nMajBlock_x = (int) (sXRes / mBlockWidth);
		int nMajBlock_y = (int) (sYRes / mBlockHeight);
		double mLeft = ((nMajBlock_x * mBlockWidth) + sLeft);
		double mBottom = ((nMajBlock_y * mBlockHeight) + sBottom);

		// ..and finally the resultant Major block number.
		// (top to bottom, left to right, starting at 00)
		int nMaj = ((9 - nMajBlock_y) + (10 * nMajBlock_x));

		// calc position within major block..
		double mXRes = fx - mLeft;
		double mYRes = fy - mBottom;

		// generate minor block index..
		double minBlockWidth = mBlockWidth / 10;
		double minBlockHeight = mBlockHeight / 10;

		// ..which gives us the minor block (and also the minor block number)
		int nMinBlock_x = (int) (mXRes / minBlockWidth);
		int nMinBlock_y = (int) (mYRes / minBlockHeight);
		// The minor number is built the same way as the major one, within the major cell just
		// found.
		int nMin = ((9 - nMinBlock_y) + (10 * nMinBlock_x));

		// format display: primary block followed by two-digit sub-block numbers
		DecimalFormat df2 = new DecimalFormat("00");
		return sGrid + df2.format(nSec) + df2.format(nMaj) + df2.format(nMin);
	}

	/**
	 * Identity: grid coordinates are already base coordinates.
	 */
	public DPoint fromBase(DPoint p) {
		return p;
	}

	/**
	 * Identity, mirroring fromBase, so parse output needs no further conversion.
	 */
	public DPoint toBase(DPoint p) {
		return p;
	}

	/**
	 * Answers true unconditionally.
	 */
	public boolean isSingleGridReference() {
		return true;
	}

	public String toString() {
		return "Keyspan Coordinate System";
	}
}
