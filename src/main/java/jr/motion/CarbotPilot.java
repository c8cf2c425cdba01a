package jr.motion;

import lejos.nxt.TetrixServo;

public class CarbotPilot
{
	// Pilot for the generic Carbot motion interface of Wheezmo
	
	private static final double D180DIVPI = 180.0/Math.PI;
	
	private double wheelDiameter;
	private double wheelCircumfence;
	private double trackWidth;
	private double wheelBase;
	private double steerBase;
	private double minSteerAngle;
	private double maxSteerAngle;
	
	private DCMotorController motorController = null;
	private int leftMotorID;
	private int rightMotorID;
	private TetrixServo leftSteer;
	private TetrixServo rightSteer;
	private float leftSteerOffset;
	private float rightSteerOffset;
	
	private float radius1;
	private float radius2;
	
	private double maxRotateSpeed = -1.0;
	private double maxTravelSpeed = -1.0;
	
	private double minRotateSpeed = 2.0;
	private double minTravelSpeed = 5.0;
	
	private double rotateSpeedCircleAngleperSecond = -1.0;
	private double rotateSpeedDegPerSecond = -1.0;
	private double travelSpeedCMperSecond = -1.0;
	private double travelSpeedDegPerSecond = -1.0;
	
	/**
	 * Needs at least six config values: lengths in cm, angles in degrees. The constructor throws
	 * if 80% of either max speed falls below the min speed.
	 */
	public CarbotPilot(double[] cfgDoubles, DCMotorController controller, int leftMotor, int rightMotor, TetrixServo leftSteer, TetrixServo rightSteer, float leftOffset, float rightOffset)
	{
		//{wheelDiameter, trackWidth, wheelBase, steerBase, minSteerAngle, maxSteerAngle}
		
		wheelDiameter = cfgDoubles[0];
		wheelCircumfence = wheelDiameter * Math.PI;
		trackWidth = cfgDoubles[1];
		
		wheelBase = cfgDoubles[2];
		steerBase = cfgDoubles[3];
		minSteerAngle = cfgDoubles[4];
		maxSteerAngle = cfgDoubles[5];
		
		motorController = controller;
		leftMotorID = leftMotor;
		rightMotorID = rightMotor;
		this.leftSteer = leftSteer;
		this.rightSteer = rightSteer;
		leftSteerOffset = leftOffset;
		rightSteerOffset = rightOffset;
		
		// Turning radius at the max (radius1) and min (radius2) steering angle. For example,
		// wheelBase 20, steerBase 20 and maxSteerAngle 30 give 20/tan(-30°)+10 ≈ -24.6.
		radius1 = (float)(wheelBase/Math.tan(-maxSteerAngle / D180DIVPI) + steerBase/2.0);
		radius2 = (float)(wheelBase/Math.tan(-minSteerAngle / D180DIVPI) + steerBase/2.0);
		
		// Robot rotation speed at full wheel speed. For example, 720 * 10 / 30 = 240 deg/s for a
		// 10 cm wheel and a 30 cm track.
		maxRotateSpeed = DCMotorController.MAX_SPEED_DEGPERSECS * wheelDiameter / trackWidth; //this one assumes that both motors give the same output!
		// Two wheel circumferences per second, matching MAX_SPEED_DEGPERSECS = 720. A 10 cm wheel
		// gives ≈ 62.8 cm/s.
		maxTravelSpeed = 2.0 * wheelDiameter * Math.PI;
		
		setRotateSpeed(0.80f * maxRotateSpeed);
		setTravelSpeed(0.80f * maxTravelSpeed);
	}
	
	public float getRadius1()
	{
		return radius1;
	}
	
	public float getRadius2()
	{
		return radius2;
	}
	
	/**
	 * The argument is robot rotation. The stored wheel speed is scaled by
	 * trackWidth/wheelDiameter, so 100 deg/s becomes 300 wheel deg/s for 30/10.
	 */
	public void setRotateSpeed(double degsPerSecond)
	{
		if(degsPerSecond < minRotateSpeed || degsPerSecond > maxRotateSpeed)
			throw new IllegalArgumentException("setRotateSpeed "+ degsPerSecond +", max="+ maxRotateSpeed +" min="+ minRotateSpeed);
		
		rotateSpeedCircleAngleperSecond = degsPerSecond;
		rotateSpeedDegPerSecond = rotateSpeedCircleAngleperSecond * trackWidth / wheelDiameter;
	}
	
	public void setTravelSpeed(double distPerSecond)
	{
		if(distPerSecond < minTravelSpeed || distPerSecond > maxTravelSpeed)
			throw new IllegalArgumentException("setTravelSpeed "+ distPerSecond +", max="+ maxTravelSpeed +" min="+ minTravelSpeed);
		
		travelSpeedCMperSecond = distPerSecond;
		// For example, 20 cm/s on a 31.4 cm circumference ≈ 229 wheel deg/s.
		travelSpeedDegPerSecond = travelSpeedCMperSecond / wheelCircumfence * 360.0;
	}
	
	public double getMaxRotateSpeed()
	{
		return maxRotateSpeed;
	}
	
	public double getMaxTravelSpeed()
	{
		return maxTravelSpeed;
	}
	
	public void travel(double distance, boolean nonBlockingReturn)
	{
		// distance: in cm
		
		setSteerServosStraight();
		
		// A negative distance gives negative degrees, and the controller takes the direction from
		// that sign.
		double distDeg = distance / wheelCircumfence * 360;
		motorController.runWithConstantSpeedPreciseBoth((float)travelSpeedDegPerSecond, (float)distDeg, (float)travelSpeedDegPerSecond, (float)distDeg);
		//works also for negative distances, that will reverse the motors than
		
		if(nonBlockingReturn) return;
		motorController.waitPrecisingMovingCompletedBoth();
	}
	
	public void curve(double offset, double distance, boolean nonBlockingReturn)
	{
		// offset: in cm; positive is to the right
		// distance: in cm (negative means backwards
		
		if(Math.abs(offset) < 0.05)
		{
			travel(distance, nonBlockingReturn);
			return;
		}

		// The chord geometry below uses offset as the lateral and distance as the forward
		// displacement of the target point.
		offset = -offset; //make it positive to be to the left
		
		double offsetSquare = offset*offset;
		double distanceSquare = distance*distance;
		// Equals (d² + o²) / (2o). With offset 10 and distance 20 the radius is 500 / 20 = 25.
		double radius = offset + (distanceSquare - offsetSquare)/2/offset;
		
		// With offset 10 and distance 20: atan(400 / 300) ≈ 53.13°. When |offset| == |distance|
		// the division gives infinity and atan yields ±90°.
		double angle = Math.atan((2*offset*distance)/(distanceSquare - offsetSquare)) * D180DIVPI;
		
		// Here d² - o² is negative and atan lands in the wrong quadrant, so the arc must exceed a
		// quarter turn. With offset 20 and distance 10: -53.13° + 180° = 126.87° on radius 12.5.
		if(Math.abs(offset) > Math.abs(distance))
		{
			if(angle > 0.00)
				angle -= 180.0;
			else
				angle += 180.0;
		}
		
		arc(radius, angle, nonBlockingReturn);
	}
	
	public void travelArc(double radius, double distance, boolean nonBlockingReturn)
	{
		// radius: in cm (between robot center and central point between both curve centers)
		// distance: in cm of the total arc length (taken center of robot); negative distances traverse in opposite direction (still positive radius)
		
		double distRad = distance / radius;
		// For example, radius 50 and distance 78.5 give 1.57 rad ≈ 90°.
		double angle = distRad * D180DIVPI;
		arc(radius, angle, nonBlockingReturn);
	}
	
	public void arc(double radius, double angle, boolean nonBlockingReturn)
	{
		// radius: in cm; positive is to the right (between axis)
		// angle: in degrees; positive is to the right (still forward motion)
		
		// This math here is simple (no wheel slippage etc etc
		
		if(Math.abs(radius) > 100000.0)
			throw new RuntimeException(radius +" exceeds the max. arc radius - consider to drive forward");
		
		// Throws before any servo or motor is touched.
		if(Math.abs(angle) < 0.001)
			throw new RuntimeException(angle +" undershoots the min. arc angle");
		
		//SetSteering
		setSteerServosByRadius(radius);
		
		//1: Get arc lenghts for each wheel
		
		double rad_1 = (radius - trackWidth/2.0);
		double rad_2 = (radius + trackWidth/2.0);
		double rad_4 = radius;
		double arc_1 = rad_1 * angle / D180DIVPI;
		double arc_2 = rad_2 * angle / D180DIVPI;
		double arc_4 = rad_4 * angle / D180DIVPI;
		
		//2: Calculate deg (w/o gear relation)
		
		double deg_1 = arc_1 / wheelCircumfence * 360.0;
		double deg_2 = arc_2 / wheelCircumfence * 360.0;
		double deg_4 = arc_4 / wheelCircumfence * 360.0;

		//3: calculate speeds and set command
		
		double speed1 = travelSpeedDegPerSecond / deg_4 * deg_1;
		double speed2 = travelSpeedDegPerSecond / deg_4 * deg_2;
		
		double speedMax = Math.max(speed1, speed2);
		// Scales both speeds by the same factor so the wheels still finish together.
		if(speedMax > DCMotorController.MAX_SPEED_DEGPERSECS)
		{
			speed1 = speed1 * DCMotorController.MAX_SPEED_DEGPERSECS / speedMax;
			speed2 = speed2 * DCMotorController.MAX_SPEED_DEGPERSECS / speedMax;
		}
		
		// Values for radius - trackWidth/2 go to the motor whose ID is 0.
		motorController.runWithConstantSpeedPreciseBoth((float)(leftMotorID==0 ? speed1 : speed2), (float)(leftMotorID==0 ? deg_1 : deg_2), (float)(leftMotorID==1 ? speed1 : speed2), (float)(leftMotorID==1 ? deg_1 : deg_2));
		
		if(nonBlockingReturn) return;
		motorController.waitPrecisingMovingCompletedBoth();
	}
	
	/**
	 * Runs until stop() is called. In infinite mode the direction comes from the speed sign.
	 */
	public void forward()
	{
		setSteerServosStraight();
		motorController.runWithConstantSpeedPreciseBoth((float)travelSpeedDegPerSecond, (float)travelSpeedDegPerSecond);
	}
	
	public void backward()
	{
		setSteerServosStraight();
		motorController.runWithConstantSpeedPreciseBoth((float)-travelSpeedDegPerSecond, (float)-travelSpeedDegPerSecond);
	}
	
	public boolean isMoving()
	{
		return motorController.isConstantSpeedPreciseMoving(0) || motorController.isConstantSpeedPreciseMoving(1);
	}
	
	public void stop()
	{
		motorController.stopBoth();
	}
	
	public void rotate(double angle, boolean nonBlockingReturn)
	{
		// positive is to the right
		
		setSteerServosByRadius(0.0);
		// For example, 90° with trackWidth 30 and diameter 10 gives 270° per wheel. The wheels get
		// opposite signs, so the direction comes from the degrees, not the speed.
		double radDeg = angle * trackWidth / wheelDiameter;
		
		//left motor runs forward, right backward
		
		motorController.runWithConstantSpeedPreciseBoth((float)(rotateSpeedDegPerSecond),                (float)(leftMotorID==0 ? radDeg : -radDeg),
		                                               (float)(rotateSpeedDegPerSecond),                (float)(leftMotorID==1 ? radDeg : -radDeg));
		
		if(nonBlockingReturn) return;
		motorController.waitPrecisingMovingCompletedBoth();
	}
	
	public void rotateLeft()
	{
		setSteerServosByRadius(0.0);
		
		// Infinite command, so the spin direction comes from the sign of each speed.
		motorController.runWithConstantSpeedPreciseBoth((float)(leftMotorID==0 ? -rotateSpeedDegPerSecond : rotateSpeedDegPerSecond),
		                                               (float)(leftMotorID==1 ? -rotateSpeedDegPerSecond : rotateSpeedDegPerSecond));
	}
	
	public void rotateRight()
	{
		setSteerServosByRadius(0.0);
		
		motorController.runWithConstantSpeedPreciseBoth((float)(leftMotorID==0 ? rotateSpeedDegPerSecond : -rotateSpeedDegPerSecond),
		                                               (float)(leftMotorID==1 ? rotateSpeedDegPerSecond : -rotateSpeedDegPerSecond));
	}
	
	private void setSteerServosStraight()
	{
		rightSteer.setAngle(rightSteerOffset);
		leftSteer.setAngle(leftSteerOffset);
	}
	
	private void setSteerServosByTurnRate(double curveRadiusSpec)
	{
		// curveRadiusSpec: in degrees/s; positive is to the right (still forward motion)
		
		double c_trackWidth = 100.0 * trackWidth;
		double curveRadius = c_trackWidth / curveRadiusSpec;
		
		double steerRadius;
		if(curveRadiusSpec > 0.0)
			steerRadius = curveRadius - trackWidth/2.0;
		else
			steerRadius = curveRadius + trackWidth/2.0;
		
		setSteerServosByRadius(steerRadius);
	}
	
	/**
	 * Checks both wheels before moving either servo, so an out-of-range radius throws and leaves
	 * the servos as they were. The radius 0 used for rotating also has to pass these limits.
	 */
	private void setSteerServosByRadius(double r)
	{
		//r: in cm; positive is to the right, this is a whole radius
		//it's measured between both wheel axis, so that the math is easier
		
		float angle1 = (float)((D180DIVPI * Math.atan((wheelBase) / (r - steerBase/2.0))));
		// For example, r = 50, wheelBase 20, steerBase 20 gives angle1 = atan(20/40) ≈ 26.6° and
		// angle2 = atan(20/60) ≈ 18.4°.
		float angle2 = (float)((D180DIVPI * Math.atan((wheelBase) / (r + steerBase/2.0))));
		
		//consider optimisation (set pos to the right outside the algorithm)
		
		if(angle2 > maxSteerAngle)
			throw new RuntimeException(angle2 +" exceeds the right steering angle");
		if(angle2 < minSteerAngle)
			throw new RuntimeException(angle2 +" undershoots the right steering angle");
		if(-angle1 > maxSteerAngle)
			throw new RuntimeException(-angle1 +" exceeds the left steering angle");
		if(-angle1 < minSteerAngle)
			throw new RuntimeException(-angle1 +" undershoots the left steering angle");
		
		// Servo angle is the geometric angle plus the calibration offset. Straight ahead is the
		// offset alone.
		rightSteer.setAngle(angle2 + rightSteerOffset);
		leftSteer.setAngle(angle1 + leftSteerOffset);
	}
}
