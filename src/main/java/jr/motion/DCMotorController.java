package jr.motion;

import java.util.ArrayList;

import lejos.nxt.AccelHTSensor;
import lejos.nxt.TouchSensor;
import lejos.nxt.UltrasonicSensor;
import lejos.util.Delay;

import belterel.Robot;

import sim.Sound;
import sim.environment.Environment;
import sim.environment.Slick;

import tetrix.Tetrix;

/**
 * Thread started by the constructor. Every cycle it advances both motors, updates the simulated
 * pose and injects sensor readings.
 */
public class DCMotorController extends Thread
{
	// faked motor controller interface to access the motor sets of carbot's motion unit
	
	public static final int MAX_SPEED_DEGPERSECS = 720;
	
	private static final double PIDIV180 = Math.PI/180.0;
	
	/**
	 * All per-cycle amounts derive from this. 360 deg/s moves 3.6° per cycle.
	 */
	private static final int SIMULATION_CYCLE_TIME_MS = 10;
	
	// motor reverse modes
	
	private byte[] reverseMask = new byte[2];

	// debug log
	private String[] debugHistory = new String[100];
	/**
	 * Next slot in the 100-entry ring. Once full, the oldest entry is overwritten.
	 */
	private int nextFreeDebug = 0;
	
	// port constants for addressing motors and sensors via the bitmask
	private static final byte MODE_REVERSE = (byte)0x8;
	
	// state
	
	private long[] encoder = new long[2];
	
	private boolean[] commandIsMoving = new boolean[2];
	private double[] commandDegPerSeconds = new double[2];
	private double[] commandTotalDegrees = new double[2];
	private boolean commandInfinite = false;
	
	/**
	 * Pose shared by all instances. x and y are in cm. Heading is in degrees, with 0 along +y and
	 * positive turning toward +x.
	 */
	public static double currentPosX = 0.0;
	public static double currentPosY = 0.0;
	public static double currentAngle = 0.0;
	public static double currentCMperSec = 0.0;
	public static double currentAngleDegPerSec = 0.0;
	
	/**
	 * The sign carries the direction. The array is handed out directly by
	 * lastCommandDegPerSeconds().
	 */
	public float[] lastCommandDegPerSeconds = new float[2];
	
	public DCMotorController()
	{
		super();
		
		commandIsMoving[0] = false;
		commandIsMoving[1] = false;
		commandDegPerSeconds[0] = 0;
		commandTotalDegrees[0] = 0;
		commandDegPerSeconds[1] = 0;
		commandTotalDegrees[1] = 0;
		commandInfinite = false;
		
		lastCommandDegPerSeconds[0] = 0.0f;
		lastCommandDegPerSeconds[1] = 0.0f;
		
		start();
	}
	
	public float getVoltage()
	{
		return 11.9f;
	}
	
	public void setReverseBit(int address, boolean reverse)
	{
		if(reverse) reverseMask[address] = MODE_REVERSE;
		else reverseMask[address] = 0;
	}
	
	private void debug(String text)
	{
		//Fixed length 8
		String time = "" + System.currentTimeMillis();
		while(time.length() < 8)
			time = " "+ time;
		
		debugHistory[nextFreeDebug] = time +":"+ text;
		nextFreeDebug = (nextFreeDebug+1) % debugHistory.length;
	}
	
	public ArrayList<String> getDebugHistory()
	{
		ArrayList<String> result = new ArrayList<String>();
		for(int i = 0; i < debugHistory.length; i++)
		{
			// Starts at nextFreeDebug so entries come oldest first. Slots still empty before the
			// ring wraps are skipped.
			String entry = debugHistory[(i + nextFreeDebug) % debugHistory.length];
			if(entry != null)
				result.add(entry);
		}
		return result;
	}
	
	public int[] getCurrentEncoderBoth()
	{
		// Rounds to the nearest count for non-negative values, e.g. 2600 becomes 3.
		return new int[] {(int)((encoder[0]+500)/1000), (int)((encoder[1]+500)/1000)};
	}
	
	public synchronized void runWithConstantSpeedPreciseBoth(float speed1, float speed2)
	{
		// Zero degrees in infinite mode, so the motors run until stopBoth() and the direction
		// comes from the speed sign.
		runWithConstantSpeedPreciseBoth(speed1, 0, speed2, 0, true);
	}
	
	public synchronized void runWithConstantSpeedPreciseBoth(float speed1, float deg1, float speed2, float deg2)
	{
		runWithConstantSpeedPreciseBoth(speed1, deg1, speed2, deg2, false);
	}
	
	/**
	 * Replaces any running command on both motors at once. In finite mode the direction comes from
	 * the degree sign, and lastCommandDegPerSeconds gets that sign folded in.
	 */
	public synchronized void runWithConstantSpeedPreciseBoth(float speed1, float deg1, float speed2, float deg2, boolean infinite)
	{
		lastCommandDegPerSeconds[0] = speed1;
		lastCommandDegPerSeconds[1] = speed2;
		if(!infinite)
		{
			if(deg1 < 0) lastCommandDegPerSeconds[0] *= -1.0f;
			if(deg2 < 0) lastCommandDegPerSeconds[1] *= -1.0f;
		}
		
		commandDegPerSeconds[0] = speed1;
		commandTotalDegrees[0] = deg1;
		commandDegPerSeconds[1] = speed2;
		commandTotalDegrees[1] = deg2;
		commandInfinite = infinite;
		
		commandIsMoving[0] = true;
		commandIsMoving[1] = true;
		
		Sound.startMotorSound();
	}
	
	public boolean isConstantSpeedPreciseMoving(int address)
	{
		return commandIsMoving[address];
	}
	
	/**
	 * Polls every cycle. While an infinite command runs this only returns after stopBoth().
	 */
	public void waitPrecisingMovingCompletedBoth()
	{
		while(isConstantSpeedPreciseMoving(0) || isConstantSpeedPreciseMoving(1))
			Delay.msDelay(SIMULATION_CYCLE_TIME_MS);
	}
	
	/**
	 * Remaining degrees are left as they are. The next run command overwrites them.
	 */
	public void stopBoth()
	{
		lastCommandDegPerSeconds[0] = 0;
		lastCommandDegPerSeconds[1] = 0;
		commandIsMoving[0] = false;
		commandIsMoving[1] = false;
		
		Sound.stopMotorSound();
	}
	
	public void run()
	{
		try
		{
			// Vars for simulating the movement
			// positions are in cm
			// angles in degrees
			
			while(true)
			{
				try {sleep(SIMULATION_CYCLE_TIME_MS);}
				catch(InterruptedException e) {}
				
				double[] motorMovement = new double[2]; //degrees per cycle
				
				// Calculate the distance driven, left, right and in the middle
				double leftDis, rightDis, middleDis, angleDis, angleRad, accel;
				
				// Update position for motors encoding
				// Also adjust for backward/forward
				// Each motor's step holds the lock of the run commands, so the last step of a
				// command cannot clear a new command given meanwhile.
				for(int i = 0; i < 2; i++) synchronized(this)
				{
					if(commandIsMoving[i])
					{
						// For example, 300 deg/s × 10 ms / 1000 = 3° this cycle.
						motorMovement[i] = (commandDegPerSeconds[i] * SIMULATION_CYCLE_TIME_MS) / 1000.0; //assuming we rotate in the right direction (angle > 0 then)
						// In infinite mode the total is 0, so the speed sign alone decides the
						// direction.
						if(commandTotalDegrees[i] < 0) motorMovement[i] *= -1.0;
						
						//commandTotalDegrees is signed (negative values mean backward movement)
						if(!commandInfinite)
						{
							// Not a infinity command, now decrease the command rates
							if(Math.abs(motorMovement[i]) >= Math.abs(commandTotalDegrees[i]))
							{
								// Last step: move the remaining (signed) degrees
								motorMovement[i] = commandTotalDegrees[i];
								commandTotalDegrees[i] = 0.0;
								commandIsMoving[i] = false;
								lastCommandDegPerSeconds[i] = 0.0f;
								
								if(!commandIsMoving[0] && !commandIsMoving[1])
									Sound.stopMotorSound();
							}
							else
							{
								//reduce all the same way now (keeping the sign of totalDegrees)
								commandTotalDegrees[i] -= motorMovement[i];
							}
						}
						
						// encoder keeps 4 counts per degree, scaled by 1000
						encoder[i] += (int)Math.round(motorMovement[i] * 4000.0);
					}
				}
				
				double sinAngle = Math.sin(currentAngle * PIDIV180);
				double cosAngle = Math.cos(currentAngle * PIDIV180);
				
				// Front bumper corners relative to the robot center
				double rightTouchX = (Robot.taktileWidth/2 * cosAngle) + (Robot.taktileDist * sinAngle);
				double rightTouchY = (-Robot.taktileWidth/2 * sinAngle) + (Robot.taktileDist * cosAngle);
				double leftTouchX = (-Robot.taktileWidth/2 * cosAngle) + (Robot.taktileDist * sinAngle);
				double leftTouchY = (Robot.taktileWidth/2 * sinAngle) + (Robot.taktileDist * cosAngle);
				
				double posX = rightTouchX + currentPosX;
				double posY = rightTouchY + currentPosY;
				
				// Hear what the taktile sensor hears
				TouchSensor.injectIsPressed(Environment.hasTaktileCollision(leftTouchX + currentPosX, leftTouchY + currentPosY, posX, posY));
				
				// Hear what US sensor hears
				double dis = Environment.getUSDistance((Robot.usDist * sinAngle) + currentPosX, (Robot.usDist * cosAngle) + currentPosY, sinAngle, cosAngle) / Robot.cosUsAlpha;
				
				UltrasonicSensor.injectDistance(dis);
				
				// Determine left/right wheel position
				double halfX = (Tetrix.trackWidth/2.0) * cosAngle;
				double halfY = -(Tetrix.trackWidth/2.0) * sinAngle;
				
				double leftX = -halfX + currentPosX;
				double leftY = -halfY + currentPosY;
				
				double rightX = halfX + currentPosX;
				double rightY = halfY + currentPosY;
				
				Slick s1 = Environment.slickFor(leftX, leftY);
				Slick s2 = Environment.slickFor(rightX, rightY);
				
				// No slick means factor 1. Movement is divided by the factor, so 2 halves the
				// distance covered.
				double leftFactor = (s1 == null ? 1 : s1.slickLeft);
				double rightFactor = (s2 == null ? 1 : s2.slickRight);
				
				leftDis = (motorMovement[0] / leftFactor) * Tetrix.wheelCircumfence / 360.0;
				rightDis = (motorMovement[1] / rightFactor) * Tetrix.wheelCircumfence / 360.0;
				
				middleDis = (leftDis + rightDis) / 2.0;
				
				// Left wheel farther than right gives a positive value, which turns the heading
				// clockwise.
				angleDis = leftDis - rightDis;
				
				// Calculate position and angle
				if(Math.abs(angleDis) > 0.0001)
				{
					// There is an angle
					double r = (middleDis / angleDis) * Tetrix.trackWidth;
					angleRad = angleDis / Tetrix.trackWidth;
					double angle = angleRad / PIDIV180;
					
					// Displacement in the robot frame (dx sideways, dy forward), rotated into
					// world coordinates below.
					double dx = (r * (1 - Math.cos(angle * PIDIV180)));
					double dy = (r * Math.sin(angle * PIDIV180));
					
					currentPosX += dx * cosAngle + dy * sinAngle;
					currentPosY += -dx * sinAngle + dy * cosAngle;
					
					currentAngle += angle;
					currentAngleDegPerSec = angle * 1000.0 / SIMULATION_CYCLE_TIME_MS;
				}
				else
				{
					// No angle
					currentPosX += middleDis * sinAngle;
					currentPosY += middleDis * cosAngle;
					
					currentAngleDegPerSec = 0;
				}
				
				// Per-cycle distance to per second: 0.3 cm in 10 ms is 30 cm/s. accel below is in
				// cm/s².
				double cmPerSec = middleDis * 1000.0 / SIMULATION_CYCLE_TIME_MS;
				
				accel = (cmPerSec - currentCMperSec) * 1000.0 / SIMULATION_CYCLE_TIME_MS;
				AccelHTSensor.injectAccel(accel);
				
				currentCMperSec = cmPerSec;
				
				// Keep the angle within -180..180
				if(currentAngle > 180)
				{
					// Decrease by 360
					currentAngle -= 360.0;
				}
				else if(currentAngle < -180.0)
				{
					// Increase by 360
					currentAngle += 360.0;
				}
			}
		}
		catch(Exception e)
		{
			// Any exception here ends the thread, and the pose and sensors stop updating.
			System.out.println("Exception in DCMotorController Thread "+ e);
			e.printStackTrace();
		}
	}
	
	public float[] lastCommandDegPerSeconds()
	{
		return lastCommandDegPerSeconds;
	}
}
