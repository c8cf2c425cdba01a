/*
 * Serializable batch of 3D key point observations with a motion subsystem pose and an observation
 * pose, plus a helper that turns the points into x,y pairs, optionally keeping only those whose z
 * lies in a band.
 */
package belterel.vss;

import java.io.Serializable;
import java.util.ArrayList;

import belterel.util.DoublePairArrayList;

public class KeyPointPackage3D implements Serializable {
	public ArrayList<ObservedKeyPoint3D> observedKeyPoints = null;
	public double mssPosX;
	public double mssPosY;
	public double mssAngle;
	public double observationPosX;
	public double observationPosY;
	public double observationAngle;
	public int positionType = -1;
	
	public KeyPointPackage3D() {
		observedKeyPoints = new ArrayList<ObservedKeyPoint3D>();
	}
	
	public double[][] getPositionAsArray() {
		// Bounds of ±1e10 keep any point with z inside that span; a NaN z fails both comparisons
		// and is dropped.
		return getPositionAsArray(-10000000000., +10000000000.);
	}

	public double[][] getPositionAsArray(double minZ, double maxZ) {
		DoublePairArrayList points = new DoublePairArrayList();
		for (ObservedKeyPoint3D op : observedKeyPoints) {
			if (op.z >= minZ && op.z <= maxZ)
				points.add(op.x, op.y);
		}
		return points.toArray();
	}
}
