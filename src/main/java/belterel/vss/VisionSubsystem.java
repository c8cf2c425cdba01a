/*
 * Contract for a vision source that pushes 2D or 3D key point packages to registered listeners,
 * runs 2D searches on request and returns 3D points on demand; modes an implementation lacks may
 * throw UnsupportedOperationException.
 */
package belterel.vss;

public interface VisionSubsystem {

	// vision subsystem timing types 
	public final static int TRIGGERED=1;  
	public final static int EQUIDISTANT=2;  
	
	public final static int SYNCHRONIZED=3;  
	
	public final static int REGULAR=1;  
	public final static int ADDITIONAL=2;  
	public final static int ESTIMATED=3;
	
	void registerVisionListener3D(VisionSubsystemListener3D visionListener) throws UnsupportedOperationException;
	
	void registerVisionListener2D(VisionSubsystemListener2D visionListener) throws UnsupportedOperationException;

	void findNewKeypoints2D();
	
	KeyPointPackage3D getAllKeypoints3D() throws UnsupportedOperationException;

	public void setTiming(int type, long timing);
}
