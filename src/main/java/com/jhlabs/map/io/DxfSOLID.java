package com.jhlabs.map.io;

import com.jhlabs.map.geom.Path;

class DxfSOLID extends DxfEntity {

	double[] xyz = new double[12];
	String layerName;

	public void setGroup(int tag, double value) {
		// Handles codes 10-13, 20-23 and 30-33. The tens digit picks x, y or z and the units digit
		// picks corner 0-3, so 22 stores the y of corner 2 in xyz[7].
		int axis = tag/10-1;
		int corner = tag % 10;
		if ((axis < 0) || (axis > 2) || (corner < 0) || (corner > 3)) {
			return;
		}
		xyz[corner*3 + axis] = value;
	}

	public void setGroup(int tag, String value) {
		switch (tag) {
			case LAYER_NAME:
				layerName = value;
				break;
		}
	}

	Path getPath() {
		Path path = new Path();
		path.moveTo(xyz[0], xyz[1]);
		path.lineTo(xyz[3], xyz[4]);
		// Corners 3 and 4 are listed crosswise, so the fourth is drawn before the third.
		// Remove duplicate for third and fourth corners
		if (xyz[6] != xyz[9] || xyz[7] != xyz[10]) {
		    path.lineTo(xyz[9], xyz[10]);
		}
		path.lineTo(xyz[6], xyz[7]);
		path.closePath();
		return path;
	}
}
