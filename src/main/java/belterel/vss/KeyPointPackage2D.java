/*
 * Serializable batch of 2D key point observations with the pose they were seen from; the list
 * starts empty and positionType starts at -1.
 */
package belterel.vss;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyPointPackage2D implements Serializable {
	public ArrayList<ObservedKeyPoint2D> observedKeyPoints = null;
	public double observationPosX;
	public double observationPosY;
	public double observationAngle;
	public int positionType = -1;
	
	public KeyPointPackage2D() {
		observedKeyPoints = new ArrayList<ObservedKeyPoint2D>();
	}
}
