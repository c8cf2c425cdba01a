/*
 * Callback that receives each 3D key point package and may throw any exception.
 */
package belterel.vss;

public interface VisionSubsystemListener3D {
	void observedKeypoints3D(KeyPointPackage3D keyPointPackage) throws Exception;
}
