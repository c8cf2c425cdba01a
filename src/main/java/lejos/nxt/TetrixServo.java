/*
 * Stores the last angle set and returns it, starting at zero; nothing is driven.
 */
package lejos.nxt;

public class TetrixServo {
	private float angle=0;
	public void setAngle(float angle){
		this.angle=angle;
	}
	public float getAngle(){
		return angle;
	}
}
