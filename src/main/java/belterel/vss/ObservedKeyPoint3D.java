package belterel.vss;

import java.io.Serializable;

/**
 * A key point at x, y, z with two observations of it. Fields ending in 1 belong to the depth
 * camera and those ending in 2 to the second camera.
 */
public class ObservedKeyPoint3D implements Serializable {
	public double x;
	public double y;
	public double z;

//	meine Beobachtungsposition (vom Frontend gemessen), in der ich mich befinde,
//	zuzueglich des Koordinatenversatzes von der Tiefenkamera zur Montageposition der VSS (Wert muesste z.B. in einer dem Frontend bekannten Konstanten eintragen werden).
	public double observationPos1X;
	public double observationPos1Y;
	public double observationAngle1;

//	in der VSS muss pixelX,y noch um die Distortion korrigiert werden
	public double pixel1X;
	public double pixel1Y;

//	Pixelkoordinaten auf auf der dist. normalisierte Koordinaten (Vanishing Points) umrechnen
	public double undistortedNormalized1X;
	public double undistortedNormalized1Y;
	
//	meine Beobachtungsposition (vom Frontend gemessen), in der ich mich befinde,
//	zuzueglich des Koordinatenversatzes von der Zweitkamera zur Montageposition der VSS (Wert muesste z.B. in einer dem Frontend bekannten Konstanten eintragen werden).
	public double observationPos2X;
	public double observationPos2Y;
	public double observationAngle2;

//	in der VSS muss pixelX,y noch um die Distortion korrigiert werden
	public double pixel2X;
	public double pixel2Y;

//	Pixelkoordinaten auf auf der dist. normalisierte Koordinaten (Vanishing Points) umrechnen
	public double undistortedNormalized2X;
	public double undistortedNormalized2Y;

}
