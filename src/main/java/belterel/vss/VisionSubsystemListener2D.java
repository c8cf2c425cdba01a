/*
 * Callback that receives each 2D key point package and may throw any exception.
 */
package belterel.vss;

public interface VisionSubsystemListener2D {
	void observedKeypoints2D(KeyPointPackage2D keyPointPackage) throws Exception;
}
