package belterel.vss;

import java.io.Serializable;

/**
 * One key point in image coordinates, together with the pose it was observed from.
 */
public class ObservedKeyPoint2D implements Serializable {
	public int lineID;

//	meine Beobachtungsposition (vom Frontend gemessen), in der ich mich befinde,
//	zuzueglich des Koordinatenversatzes von der Kinect zur Montageposition der VSS (Wert muesste z.B. in einer dem Frontend bekannten Konstanten eintragen werden).
	public double observationPosX;
	public double observationPosY;
	public double observationAngle;

//	in der VSS muss pixelX,y noch um die Distortion korrigiert werden
	public double pixelX;
	public double pixelY;

//	Pixelkoordinaten auf auf der dist. normalisierte Koordinaten (Vanishing Points) umrechnen
	public double undistortedNormalizedX;
	public double undistortedNormalizedY;
	
	public ObservedKeyPoint2D() {
	}
	
	/**
	 * Field-by-field copy. A field added to this class must also be copied here, or copies will
	 * leave it at its default value.
	 */
	public ObservedKeyPoint2D(ObservedKeyPoint2D obs) {
		lineID = obs.lineID;
		observationPosX = obs.observationPosX;
		observationPosY = obs.observationPosY;
		observationAngle = obs.observationAngle;
		pixelX = obs.pixelX;
		pixelY = obs.pixelY;
		undistortedNormalizedX = obs.undistortedNormalizedX;
		undistortedNormalizedY = obs.undistortedNormalizedY;
	}
}
