package belterel;

import belterel.mss.MotionSubsystem;
import belterel.util.DebugOut;
import belterel.util.DebugPainter;
import belterel.vss.VisionSubsystem;

/**
 * This class only provides hard numbers that are important with respect to this robots specific mechanics.
 */
public class Robot {

	/**
	 * The constant VERSION indicates which version of this class file is currently used.
	 */
	public static final String VERSION = "1.06";
	
	/**
	 * ALL CONSTANT VALUES BELOW ARE IN CENTIMETERS, GRADS OR SECONDS, IF NOT STATED OTHERWISE.
	 */

	public static final double PIDIV180 = Math.PI / 180.0D;
	/**
	 * Multiplying degrees by PIDIV180 gives radians, and radians by C180DIVPI gives degrees. For
	 * example, 180 * PIDIV180 = PI.
	 */
	public static final double C180DIVPI = 180.0D / Math.PI;
	
	// What is the width in cm between the two front wheels at the wheels outskirts,
	final public static double trackWidth = 31.4f;

	// What is the width in cm between front and rear wheels,
	final public static double wheelBase = 19.2f;

	// And what is the distance from the rear wheels axial link to the father front wheels pivot point?
	final public static double steerBase = 13.0f;
	
	// The minimal and maximal curvature radius (in cm) that the vehicle can drive
	final public static double minCurveRadius = 26.4;
	/**
	 * Values written with an f suffix are float literals widened to double, so 31.4f is stored as
	 * about 31.3999996.
	 */
	final public static double maxCurveRadius = 10000.0f;
	
	// The minimal values that the RobotController can command the vehicle to drive
	final public static double minDrivingDistance = 1.0f;
	final public static double minTurningAngle = 1.0f;
	/**
	 * 1 degree, about 0.01745 radians.
	 */
	final public static double minTurningAngleRad = minTurningAngle * PIDIV180;

	// The maximal and minimal speed commands
	final public static double maxRotateSpeed = 115.79;
	/**
	 * Travel and rotate speed commands are bounded by these pairs: travel 5.0 to 31.73, rotate 2.0
	 * to 115.79.
	 */
	final public static double maxTravelSpeed = 31.73;
	final public static double minRotateSpeed = 2.0f;
	final public static double minTravelSpeed = 5.0f;

	// All other values (coordinates, measures and distances) used throughout this class are related to this coordinate frame:
	// The origin is the center of the imaginary axis of the two front wheels. The x-Axis points to the front of the robot and the y-Axis points to the left side of the vehicle.
	// Thus, if your lab course team performs a turn using an instance of this class you should start with [x1,y1,theta] = [0,0,0].

	// Width and distance of the taktile sensor
	final public static double taktileWidth = 30.5f;
	final public static double taktileDist = 15.2;

	// Placement and viewing characteristics of the US sensors
	final public static double usDist = 13.5f;
	final public static double usHeight = 13.0f;
	final public static double usAlpha = 17.2; // [deg]
	final public static double usSensingAngle = 30.0f;
	/**
	 * Matches the 200 threshold above which UltrasonicSensor reports 255.
	 */
	final public static double usSensingDistance = 200.0f;

	// Placement and viewing angles of the cam (negative alpha = left)
	final public static double camDist = 12.3;
	final public static double camHeight = 20.3;
	/**
	 * Negative means the camera points left, since the y-axis points left.
	 */
	final public static double camAlpha = -3.3; // [deg]
	final public static double camHorViewAngle = 53.5f;
	final public static double camVerViewAngle = 41.41;

        // the precomputed values for the Ultrasonic sensors
	public static double cosUsAlpha = Math.cos(usAlpha * PIDIV180);
	
        // the precomputed values for the Camera sensors
	public static double sinCamAlpha = Math.sin(camAlpha * PIDIV180);
	public static double cosCamAlpha = Math.cos(camAlpha * PIDIV180);
        /**
         * Half of the 53.5 degree horizontal view is 26.75 degrees, and its tangent is about
         * 0.504.
         */
        public static double tanCamHorViewAngleHalf = Math.tan(camHorViewAngle * PIDIV180 * (1.0f/2.0f));
        /**
         * Half of the 41.41 degree vertical view is 20.705 degrees, and its tangent is about
         * 0.378.
         */
        public static double tanCamVerViewAngleHalf = Math.tan(camVerViewAngle * PIDIV180 * (1.0f/2.0f));

	// 	The (possible) camera size that your program can use in pixels
	public static int cameraSizeX = 640;
	public static int cameraSizeY = 480;

	// The (possible) camera calibration matrix, assuming no lens distortion
	public static double cam_fx = cameraSizeX / 2 / tanCamHorViewAngleHalf;
	/**
	 * 480 / 2 / 0.378 is also about 635, so the pixels come out nearly square.
	 */
	public static double cam_fy = cameraSizeY / 2 / tanCamVerViewAngleHalf;
	/**
	 * Integer division happens before widening, so an odd size would lose the half pixel. For 640
	 * x 480 the centre is exactly (320, 240).
	 */
	public static double cam_cx = cameraSizeX / 2;
	public static double cam_cy = cameraSizeY / 2;
	
	// This is what the motion subsystem implements.
	public static MotionSubsystem motionSubsystem = null;
	
	// This is what the vision subsystem implements.
	public static VisionSubsystem visionSubsystem = null;
	
	// for visual debugging
	public static DebugPainter debugPainter = null;
	
	// for texual debugging
	public static DebugOut debugOut = null;
	
}
