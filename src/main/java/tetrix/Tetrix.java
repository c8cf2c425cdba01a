package tetrix;

import java.util.ArrayList;

import jr.cli.Argument;
import jr.cli.CommandListener;
import jr.cli.CommandReceiver;
import jr.cli.SimulatedCommandReceiver;
import jr.motion.CarbotPilot;
import jr.motion.DCMotorController;

import lejos.nxt.AccelHTSensor;
import lejos.nxt.Battery;
import lejos.nxt.LCD;
import lejos.nxt.TetrixServo;
import lejos.nxt.TouchSensor;
import lejos.nxt.UltrasonicSensor;
import lejos.util.Delay;

/**
 * Tetrix is a control plateform
 * for a car-like robot built with the Tetrix robotic construction kit.
 * This plateform allows to controll the robot through
 * various commands supplied from a remote host.
 * <br>
 * Stop events (collision detection, ...)
 * are detected in the 5ms cycle
 * (method fastPeriodic).
 * A special thread supervises the timely execution of the fastPeriodic cycle.
 * Other stuff is done in the periodic cycle (method periodic).
 * <br>
 * Each command has parameters and an answer.
 * Commands are received through a {@link CommandReceiver}, their parameters as {@link Argument}s.
 * <br>
 * Some of the hardware aspects, like servo steering angle range or wheel type
 * are present in the source only. If you need changes here, you should
 * edit the source proper. Search for the strings <tt>SERVO</tt>, <tt>WHEEL</tt> or <tt>TRACK</tt>
 * to find the positions to edit.
 */
public class Tetrix extends Thread implements CommandListener {

	public static final String VERSION = "1.06SIM";

	/** the cycle time for the periodic () method in ms.
	 * Initially, the periodic() method gets called every 1000ms.
	 * This may be changed using the periodic command;
	 * this will set the target cycle time;
	 * one in 100 cycles also performs a long periodic cycle
	 * which performs some house keeping tasks, e.g. display the voltages on the LCD. */
	private static final int MIN_PERIODIC_CYCLE_TIME = 200;
	private static final int MAX_PERIODIC_CYCLE_TIME = 1000;
	private static int PERIODIC_CYCLE_TIME = MAX_PERIODIC_CYCLE_TIME;

	/** the delay in ms between two calls of the fastPeriodic() method
	 * (supposed to handle stop events / edge reactions). */
	private static final int FAST_PERIODIC_CYCLE_TIME = 5;
	/** the time in ms after which the watchdog reports a blocked fastPeriodic() cycle */
	private static final int FAST_PERIODIC_TIMEOUT_TIME = 1000;

	private static final double PIDIV180 = Math.PI / 180.0;
	private static final double MIN_DRIVING_DISTANCE = 1.0; // cm
	private static final double MAX_CURVE_RADIUS = 10000.; // cm
	private static final double MIN_TURNING_ANGLE = 1.0; // degree

	private static final String OK="OK";
	private static final String FAILURE="FAILURE: ";

	/** The motor controller board. */
	private DCMotorController mc = null;

	public static TetrixServo servoLeft=null;
	public static TetrixServo servoRight=null;

	/** Identifier which DCMotController motor is on left (0=A...3=D)*/
	private int leftMotorID = -1;
	/** Identifier which DCMotController motor is on right (0=A...3=D)*/
	private int rightMotorID = -1;

	private CarbotPilot carbotPilot = null;

	private TouchSensor touch;
	private AccelHTSensor accel;
	private UltrasonicSensor us;

	private CommandReceiver commandReceiver = null;

	// Here, we hard wire the geometric parameters of the vehicle to descriebe its kinematic model.
	// Angular measures are in DEGREE, others in CM!

	// WHEEL (several places to change)
	/** cm */
	public static double wheelDiameter = 5.05f;
	/** the circumfence of the wheel in cm; used in computing wheel turns */
	public static double wheelCircumfence = wheelDiameter * Math.PI;
	// TRACK WIDTH (AND/OR WHEEL BASE) (several places to change)
	/** distance between tyre tracks; cm */
	public static double trackWidth = 31.4f;
	/** distance front and rear wheel axis; cm */
	public static double wheelBase = 19.2f;
	/** distance between servo axis and front wheel axis; cm */
	public static double steerBase = 13f;

	// now vehicle specific servo params
	public static double minSteerAngle = -44.0; // SERVO (several places to change)
	public static double maxSteerAngle = 85.0;
	/** the angle of leftServo for driving straight;
	 * this depends on mechanical trade off and does not normalle correspond to servo angle 0. */
	public static float leftSteerOffset = 85.0f; // SERVO (several places to change)
	/** the angle of rightServo for driving straight;
	 * this depends on mechanical trade off and does not normalle correspond to servo angle 0. */
	public static float rightSteerOffset = 104.0f; // SERVO (several places to change)

	/** These are the current position of the carbot wrt. its starting position (and heading) */
	public static double currentPosX = 0.0, currentPosY = 0.0;
	/** This is the current heading of the carbot wrt. its starting heading; 0=fore; (degree) */
	public static double currentAngle = 0.0;

	/** The current speed in cm/s */
	private double currentCmPerSec = 0.0;
	/** The current angular speed (degree/s) */
	private double currentAngleDegPerSec = 0.0;

	/**
	 * These are commanded speeds taken from the motor controller, as opposed to the speeds
	 * measured from the encoders.
	 */
	private double newCmPerSec = 0.0;
	private double newAngleDegPerSec = 0.0;

	private int currentTachoLeft=0, currentTachoRight=0;

	private int accelCurrentX=0, accelCurrentY=0, accelCurrentZ=0;
	private int accelCnt=0, accelSumX=0, accelSumY=0, accelSumZ=0;
	/**
	 * These hold the largest sample-to-sample jump per axis since the last regular periodic cycle.
	 */
	private int accelMaxDeltaX=0, accelMaxDeltaY=0, accelMaxDeltaZ=0, accelMaxDeltaXYZ;

	// last statuses
	private boolean lastIsMoving = false;
	private boolean lastTactil = false;

	// rules; -1 means not set
	private boolean foreRuleTactil = true;
	/**
	 * -1 means a rule is off. Forward moves initially stop on touch or on an obstacle within 50
	 * cm, while back and rotate moves start with no rules.
	 */
	private int foreRuleUS = 50, foreRuleAccel = -1;
	private boolean backRuleTactil = false;
	private int backRuleUS = -1, backRuleAccel = -1;
	private boolean rotateRuleTactil = false;
	private int rotateRuleUS = -1, rotateRuleAccel = -1;
	private boolean currentRuleTactil = false;
	private int currentRuleUS = -1, currentRuleAccel = -1;

	private float voltDC = -1.0f; // when not set
	private float voltBrick = -1.0f; // when not set
	private String ipAddress="???.???.???.???"; // will be set by host
	private String[] printMessage = null;
	private String[] lcdContent = null;

	/** the system time in ms when the last command was received by the receiveCommand method */
	private long lastCommandTimestamp = -1; // will be set in first command.

	/** the system time in ms when the fastPeriodic method was completed */
	private long lastFastPeriodic = -1;
	/** the system time in ms when the periodic method was started */
	private long lastPeriodic = -1, lastLongPeriodic = -1;

	/** monitor for the periodic sleep; the run method sleeps for this until either the time is over or the monitor gets triggered */
	private Object periodicMonitor = new Object();
	private boolean periodicTriggered = false;  // set when the periodic messages should be sent immediately

	public static boolean shutdown = false;
	public static boolean isUp = false;

	public Tetrix () {
		printMessage = new String[2];
		printMessage[0]="";
		printMessage[1]="";
		lcdContent = new String[8];
		lcdContent[0]="LCDOUT:";
		for (int i=1; i<lcdContent.length; i++) lcdContent[i]="";
		touch = new TouchSensor();
		accel = new AccelHTSensor();
		us = new UltrasonicSensor();
		servoLeft = new TetrixServo();
		servoRight = new TetrixServo();
		leftMotorID = 0;
		rightMotorID = 1;
		mc = new DCMotorController();
		mc.setReverseBit(rightMotorID, true); // right wheel must be reversed, so set true
		mc.setReverseBit(leftMotorID, false);
		servoLeft.setAngle(leftSteerOffset);
		servoRight.setAngle(rightSteerOffset);
		carbotPilot = new CarbotPilot(new double[]{ wheelDiameter, trackWidth, wheelBase, steerBase,
				minSteerAngle, // SERVO
				maxSteerAngle // SERVO
		}, mc, leftMotorID, rightMotorID, servoLeft, servoRight, leftSteerOffset, rightSteerOffset);
		{
			carbotPilot.setTravelSpeed(30);
			carbotPilot.setRotateSpeed(90);
		}
		commandReceiver = new SimulatedCommandReceiver(this);
		// Storing the start readings means the first periodic delta covers only movement since
		// construction.
		int enc[] = mc.getCurrentEncoderBoth();
		currentTachoLeft = enc[leftMotorID];
		currentTachoRight = enc[rightMotorID];
		lastPeriodic = System.currentTimeMillis();
		periodicTriggered = false;
		Thread fastPeriodicThread = new Thread () {
			@Override
			public void run() {
				try {
					while (!shutdown) {
						Delay.msDelay(FAST_PERIODIC_CYCLE_TIME);
						fastPeriodic();
						lastFastPeriodic = System.currentTimeMillis(); // checked by watchdogFastPeriodic
					}
				} catch(Exception e) {
					System.out.println("Exception in Tetrix FastPeriodic Thread "+e);
					e.printStackTrace();
				}
			}
		};
		Thread watchdogFastPeriodic = new Thread (){    
			public void run() {
				try {
					while (!shutdown) {
						Delay.msDelay(1000);
						// Checking starts only after the first fast cycle has completed
						// (lastFastPeriodic>0). The watchdog only prints; it does not stop
						// anything.
						if (lastFastPeriodic>0 && System.currentTimeMillis()-lastFastPeriodic>FAST_PERIODIC_TIMEOUT_TIME) {
							System.out.println("FastPeriodic blocked for "+(System.currentTimeMillis()-lastFastPeriodic)+"ms");
						}
					}
				} catch(Exception e) {
					System.out.println("Exception in Tetrix Check Blocking Thread "+e);
					e.printStackTrace();
				}
			}
		};
		fastPeriodicThread.start();
		watchdogFastPeriodic.start();
		// The periodic thread starts only after every field it reads has been set, and isUp is set
		// last.
		this.start(); // start the run method as thread
		isUp=true;
	}


	// Thread timing: each cycle first sleeps a fixed minimum time,
	// then waits on the periodic monitor for the rest of the target cycle time
	// unless the periodic method was triggered in the meantime.
	public void run() {
		try {
			int i = 0;
			while (!shutdown) {
				// Sleeping 190 ms here and then waiting PERIODIC_CYCLE_TIME-190 ms below adds up
				// to the target cycle. For example, 190 + 810 = 1000 ms.
				Delay.msDelay(MIN_PERIODIC_CYCLE_TIME-10);
				// A trigger that arrives during the fixed sleep is kept in the flag, because a
				// notify with no waiting thread is lost.
				// The flag is checked, set and cleared under the monitor, so no trigger slips in
				// between the check and the wait, and one during periodic is kept for the next cycle.
				boolean triggered;
				synchronized (periodicMonitor) {
					if (!periodicTriggered) {
						// The timeout is always at least 10 ms, because the periodic command keeps
						// PERIODIC_CYCLE_TIME at or above MIN_PERIODIC_CYCLE_TIME. A timeout of 0
						// would wait until a notify arrives.
						periodicMonitor.wait(PERIODIC_CYCLE_TIME-MIN_PERIODIC_CYCLE_TIME+10);
					}
					triggered = periodicTriggered;
					periodicTriggered = false;
				}
				// apart from a rescheduling delay, we should end up at PERIODIC_CYCLE_TIME
				periodic(triggered);
				// Because i starts at 0, the long cycle runs on the first pass and then on every
				// 100th pass, triggered passes included. At 1000 ms cycles that is every 100 s; at
				// 200 ms cycles it is every 20 s.
				if (i%100==0) {
					lastLongPeriodic = System.currentTimeMillis();
					longPeriodic();
				}
				i++;
			}
		} catch(Exception e) {
			System.out.println("Exception in Tetrix Periodic Thread "+e);
			e.printStackTrace();
		}
	}

	/** trigger the periodic method */
	private void triggerPeriodic() {
		synchronized (periodicMonitor) {
			periodicTriggered = true;
			periodicMonitor.notify();
		}
	}

	/** set or adjust the current position
	 * @param relative if set, <CODE>x</CODE>, <CODE>y</CODE> are relative to the current position, and
	 * <CODE>alpha</CODE> is added to the angle. Otherwise <CODE>x</CODE>, <CODE>y</CODE>, <CODE>alpha</CODE>
	 * are set as current values.*/
	private synchronized void setPos (float x, float y, float alpha, boolean relative) {
		if (relative) {
			currentPosX+=x;
			currentPosY+=y;
			currentAngle+=alpha;
		} else {
			currentPosX=x;
			currentPosY=y;
			currentAngle=alpha;
		}
		// One wrap is enough here because pos/offset limit alpha to (-360, 360). For example,
		// 170+359=529 becomes 169, and an absolute 300 becomes -60.
		if (currentAngle>180.0) currentAngle-=360.0;
		else if (currentAngle<-180.0) currentAngle+=360.0;
	}

	/** stop events / edge detections */
	private synchronized void fastPeriodic() {
		try {
			ArrayList<String> outList = new ArrayList<String>();
			int [] acx = new int[3];
			accel.getAllAccel(acx, 0);
			int acx0 = acx[0];
			int acx1 = acx[1];
			int acx2 = acx[2];
			accelCnt++;
			accelSumX+=acx0;
			accelSumY+=acx1;
			accelSumZ+=acx2;
			int maxDeltaThis;
			// This is the jump between two consecutive 5 ms samples. The first sample after start
			// is compared against 0.
			maxDeltaThis = Math.abs(acx0-accelCurrentX);
			if (maxDeltaThis > accelMaxDeltaX) accelMaxDeltaX = maxDeltaThis;
			maxDeltaThis = Math.abs(acx1-accelCurrentY);
			if (maxDeltaThis > accelMaxDeltaY) accelMaxDeltaY = maxDeltaThis;
			maxDeltaThis = Math.abs(acx2-accelCurrentZ);
			if (maxDeltaThis > accelMaxDeltaZ) accelMaxDeltaZ = maxDeltaThis;
			accelMaxDeltaXYZ = Math.max(Math.max(accelMaxDeltaX, accelMaxDeltaY), accelMaxDeltaZ);
			accelCurrentX = acx0;
			accelCurrentY = acx1;
			accelCurrentZ = acx2;

			boolean isMoving = carbotPilot.isMoving(); // current move status
			// STARTED and STOPPED are reported only on a change of the pilot's moving state, not
			// on every sample.
			if (isMoving && !lastIsMoving) {
				outList.add("STARTED");
				// A new move starts a new window for the ACCEL rule, so that a jump from before it,
				// such as the stop of the last move, does not stop it.
				accelMaxDeltaX = 0;accelMaxDeltaY = 0;accelMaxDeltaZ = 0;accelMaxDeltaXYZ = 0;
			}
			else if (!isMoving && lastIsMoving) {
				outList.add("STOPPED");
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}
			lastIsMoving = isMoving;
			// NOTE: collision rules are checked ONLY in MOVING state (so not in HALT)
			// If one of the rules of the current rule set matches, the action is stopped.
			if (lastIsMoving) {
				if (currentRuleTactil && touch.isPressed()) {
					carbotPilot.stop();
					outList.add("COLLISION TACTIL");
					triggerPeriodic(); // wake up periodic sleep: send messages immediately
				} else {
					// A value of -1 disables the rule; only positive distances are checked.
					if (currentRuleUS>0 && us.getDistance()<=currentRuleUS) {
						carbotPilot.stop();
						outList.add("COLLISION US");
						triggerPeriodic(); // wake up periodic sleep: send messages immediately
					}
					else if (currentRuleAccel>0 && accelMaxDeltaXYZ>=currentRuleAccel) {
						carbotPilot.stop();
						outList.add("COLLISION ACCEL");
						triggerPeriodic(); // wake up periodic sleep: send messages immediately
					}
				}
			}
			// This is sent every 5 ms, even when the list is empty. Cycle messages use the false
			// flag, and command replies use true.
			commandReceiver.answer(false, outList.toArray(new String[outList.size()]));
		} catch (Exception e) {dumpMC("fastPeriodic", e);}
	}

	private void dumpMC(String what, Exception e) {
		commandReceiver.answer(false, "Exception in "+what+": "+e.toString());
		ArrayList<String> endlist = mc.getDebugHistory();
		for (int i=0; i<endlist.size(); i++) commandReceiver.answer(false, "  "+endlist.get(i));
		commandReceiver.answer(false, "*** END OF DUMP");
	}


	/** periodic position and status messages */
	private synchronized void periodic(boolean triggered) {
		long now = System.currentTimeMillis();
		long dTm = now - lastPeriodic;
		lastPeriodic = now;
		try {
			ArrayList<String> outList = new ArrayList<String>();
			int encBoth[] = mc.getCurrentEncoderBoth();
			int tachoLeft = encBoth[leftMotorID];
			int tachoRight = encBoth[rightMotorID];

			// current speed: get difference in tacho readouts and use to get cm travelled
			double deltaTachoLeftCm = (tachoLeft-currentTachoLeft)*wheelCircumfence/1440.0;
			double deltaTachoRightCm = (tachoRight-currentTachoRight)*wheelCircumfence/1440.0;
			double centerSpeedCmPerSec = (deltaTachoLeftCm+deltaTachoRightCm)/2.;
			double deltaCmCm = deltaTachoLeftCm-deltaTachoRightCm;
			// Sine and cosine use the heading from before this cycle's turn is added.
			double sinAngle = Math.sin(currentAngle*PIDIV180); // needed several times, so precompute
			double cosAngle = Math.cos(currentAngle*PIDIV180);
			// The 0.05 cm threshold keeps near-straight driving out of the arc formula, which
			// would otherwise divide by an almost-zero difference.
			if (Math.abs(deltaCmCm)>0.05) { // deltaCmCm is nearly zero when going straight
				// turning while going on
				double turningRadius = centerSpeedCmPerSec/deltaCmCm*trackWidth;
				// The arc angle is difference/trackWidth in radians. For example, 1/31.4 rad ≈
				// 1.82 degrees. The sign is positive when the left wheel travelled farther.
				double deltaAngle = deltaCmCm/trackWidth/PIDIV180; // turned angle in rad converted to degs
				// positional changes along (deltaX) and across (deltaY) the current heading
				double deltaX = turningRadius*Math.sin(deltaAngle*PIDIV180);
				// deltaX is the movement along the old heading and deltaY the sideways offset
				// toward the turn. For small angles, deltaY stays close to 0.
				double deltaY = turningRadius*(1.-Math.cos(deltaAngle*PIDIV180));

				// This rotates the local step into the start frame. Heading 0 points along +Y, so
				// at angle 0 deltaX goes to Y and deltaY goes to X.
				currentPosX+=deltaY*cosAngle + deltaX*sinAngle;
				currentPosY+=-deltaY*sinAngle + deltaX*cosAngle;
				currentAngle+=deltaAngle;

				// dTm is always positive: lastPeriodic is set in the constructor, and run sleeps
				// at least 190 ms before every call.
				currentAngleDegPerSec = deltaAngle*1000./dTm;
			} else {
				// wo direction change
				currentPosX+=centerSpeedCmPerSec*sinAngle;
				currentPosY+=centerSpeedCmPerSec*cosAngle;
				currentAngleDegPerSec=0;
			}
			currentCmPerSec = centerSpeedCmPerSec*1000./dTm;
			// A single wrap is enough while each step is under 360 degrees. For example,
			// 170+20=190 becomes -170.
			if (currentAngle>180.0) currentAngle-=360.0;
			else if (currentAngle<-180.0) currentAngle+=360.0;
			currentTachoLeft = tachoLeft;
			currentTachoRight = tachoRight;

			// compute the commanded speed from the last motor controller commands
			float spd[] = mc.lastCommandDegPerSeconds();
			// Commanded motor degrees per second convert to cm/s with 360 degrees per wheel
			// circumference. For example, 360 deg/s ≈ 15.87 cm/s.
			double speedLeftCmPerSec = spd[leftMotorID]/360.0 * wheelCircumfence;
			double speedRightCmPerSec = spd[rightMotorID]/360.0 * wheelCircumfence;
			newCmPerSec = (speedLeftCmPerSec + speedRightCmPerSec) / 2.;
			double deltaLRCmPerSec = speedLeftCmPerSec - speedRightCmPerSec;
			if (Math.abs(deltaLRCmPerSec)>0.05) {
				// The left/right speed difference divided by trackWidth gives rad/s, which is
				// converted here to deg/s.
				newAngleDegPerSec = deltaLRCmPerSec/trackWidth/PIDIV180;
			} else
				newAngleDegPerSec = 0;

			outList.add("X="+currentPosX);
			outList.add("Y="+currentPosY);
			outList.add("ANG="+currentAngle); // degree
			outList.add("TSPEED="+currentCmPerSec); // cm per sec
			outList.add("ASPEED="+currentAngleDegPerSec); // degree per sec
			outList.add("T2SPEED="+newCmPerSec); // cm per sec
			outList.add("A2SPEED="+newAngleDegPerSec); // degree per sec

			// Triggered cycles send only position and speed, and they leave the acceleration
			// statistics running until the next regular cycle.
			if (!triggered) { // regular cycles only
				if (carbotPilot.isMoving()) outList.add("STATE=MOVING");
				else outList.add("STATE=HALT");
				boolean isTactil = touch.isPressed();
				if (isTactil!=lastTactil) {
					if (isTactil) outList.add("TACTIL=YES"); else outList.add("TACTIL=NO");
				}
				lastTactil=isTactil;
				outList.add("US="+us.getDistance());
				outList.add("ACCELDELTA="+accelMaxDeltaXYZ);
				// Resetting here starts a new window for accelMaxDeltaXYZ. The ACCEL collision
				// rule in fastPeriodic compares against the largest jump seen since the last
				// regular cycle or the start of the move.
				accelCnt=0; accelSumX=0; accelSumY=0; accelSumZ=0;
				accelMaxDeltaX = 0;accelMaxDeltaY = 0;accelMaxDeltaZ = 0;accelMaxDeltaXYZ = 0;
			}

			commandReceiver.answer(false, outList.toArray(new String[outList.size()]));
		} catch (Exception e) {dumpMC("periodic", e);}
	}

	private void printMessagesOnScreen() {
		// update status
		String mode = "online";
		if (lastCommandTimestamp<0) mode="offline";
		else {
			// The display shows seconds only after 20 s, and minutes after 2 min, rounded. For
			// example, 149 s shows 2min and 150 s shows 3min.
			long sec = (System.currentTimeMillis()-lastCommandTimestamp)/1000L;
			if (sec>20) {
				String sec2str = sec+"s";
				if (sec>2*60) {
					sec2str = ((sec+30L)/60L)+"min";
				}
				mode = "offline ("+sec2str+")";
			}
		}
		lcdContent[1] = "MSS "+VERSION;
		lcdContent[2] = "VoltDC=   "+formatVoltage(voltDC);
		lcdContent[3] = "VoltBrick="+formatVoltage(voltBrick);
		lcdContent[4] = mode; // print the current mode
		lcdContent[5] = ipAddress; // print the host IP
		lcdContent[6] = printMessage[0]; // print line A
		lcdContent[7] = printMessage[1]; // print line B
		LCD.clear();
		// lcdContent[0] is the header returned by the lcd command and is never drawn. Entries 1 to
		// 7 go to LCD rows 0 to 6.
		for (int i=0; i<lcdContent.length-1; i++) {
			LCD.drawString(lcdContent[i+1], 0, i);
		}
	}

	/** long period, every 100th periodic cycle */
	private synchronized void longPeriodic() {
		try {
			ArrayList<String> outList = new ArrayList<String>();
			voltDC = mc.getVoltage();
			voltBrick = Battery.getVoltage();
			printMessagesOnScreen();
			outList.add("VOLTDC="+voltDC);
			outList.add("VOLTBRICK="+voltBrick);
			commandReceiver.answer(false, outList.toArray(new String[outList.size()]));
		} catch (Exception e) {dumpMC("longPeriodic", e);}
	}

	public void setForeRule() {
		currentRuleTactil = foreRuleTactil;
		currentRuleUS = foreRuleUS;
		currentRuleAccel = foreRuleAccel;
	}

	public void setBackRule() {
		currentRuleTactil = backRuleTactil;
		currentRuleUS = backRuleUS;
		currentRuleAccel = backRuleAccel;
	}

	public void setRotateRule() {
		currentRuleTactil = rotateRuleTactil;
		currentRuleUS = rotateRuleUS;
		currentRuleAccel = rotateRuleAccel;
	}


	@Override
	public void receiveCommand(CommandReceiver cr, Argument[] commandArray) {
		// NOTE: Exceptions thrown in this method are reposrted back
		// to the caller through <CODE>cr</CODE>.
		// before everything else, remember the timeset of the command
		lastCommandTimestamp = System.currentTimeMillis();
		try {
			// An empty argument array throws here, and the error is reported by the outer catch.
			String cmd = commandArray[0].getString();
			if (cmd.equals("ping")) cr.answer(true, "pong");
			else if (cmd.equals("volt")) cr.answer(true, ""+mc.getVoltage());
			else if (cmd.equals("ver")) cr.answer(true, VERSION);
			else if (cmd.equals("lcd")) cr.answer(true, lcdContent);
			else if (cmd.equals("threads")) {
				long now =System.currentTimeMillis();
				cr.answer(true, (now-lastFastPeriodic)+" "+(now-lastPeriodic)+" "+(now-lastLongPeriodic));
			}
			else if (cmd.equals("ip")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"ip requires 1 argument, but got "+(commandArray.length-1)); return; }
				ipAddress = commandArray[1].getString();
				printMessagesOnScreen(); // update
				cr.answer(true, OK);
			}
			else if (cmd.equals("print")) {
				if (commandArray.length<2) { cr.answer(true, FAILURE+"print requires 1 or more arguments, but got "+(commandArray.length-1)); return; }
				int line = -1;
				try {
					// A non-numeric line number leaves -1 in place, which is rejected below.
					line = Integer.parseInt(commandArray[1].getString());
				} catch (Exception e) {};
				if (line<0 || line>1) { cr.answer(true, FAILURE+"print: illegal line nr '"+commandArray[1].getString()+"'"); return; }
				String answ = ""; // line for line print argument
				// The remaining arguments are joined with single spaces. Giving only a line number
				// clears that line.
				for (int s=2; s<commandArray.length; s++) {
					if (s>2) answ+=" ";
					answ+=commandArray[s].getString();
				}
				printMessage[line] = answ;
				printMessagesOnScreen(); // update
				cr.answer(true, OK);
			}
			else if (cmd.equals("travelspeed")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"travelspeed requires 1 argument, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isFloat()) { cr.answer(true, FAILURE+"travelspeed argument 1 should be float, but got "+commandArray[1].getString()); return; }
				float speed = commandArray[1].getFloat();

				carbotPilot.setTravelSpeed(speed);
				cr.answer(true, OK);
			}
			else if (cmd.equals("rotatespeed")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"rotatespeed requires 1 argument, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isFloat()) { cr.answer(true, FAILURE+"rotatespeed argument 1 should be float, but got "+commandArray[1].getString()); return; }
				float speed = commandArray[1].getFloat();

				carbotPilot.setRotateSpeed(speed);
				cr.answer(true, OK);
			}

			else if (cmd.equals("periodic")) {
				// setting the cycle time.
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"periodic requires 1 argument, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isInt()) { cr.answer(true, FAILURE+"periodic argument 1 should be int, but got "+commandArray[1].getString()); return; }
				int newCycleTime = commandArray[1].getInt();
				// Accepted values are 200 to 1000 ms. A new value takes effect with the next wait
				// in run.
				if (newCycleTime<MIN_PERIODIC_CYCLE_TIME || newCycleTime>MAX_PERIODIC_CYCLE_TIME) {
					cr.answer(true, FAILURE+"periodic argument 1 is out of range: "+newCycleTime);
					return;
				}
				PERIODIC_CYCLE_TIME = newCycleTime;
				cr.answer(true, OK);
			}

			else if (cmd.equals("stoprule") || cmd.equals("backrule") || cmd.equals("rotaterule")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"stoprule/backrule requires 1 arguments, but got "+(commandArray.length-1)); return; }
				String recog = commandArray[1].getString();
				boolean foundTactil = false;
				int foundUS = -1, foundAccel = -1;
				boolean allGood = true;
				// Rule strings are comma separated, for example "T,U30,A50". An empty string
				// clears all three rules. A bare "U" or "U0" is rejected. If an item is repeated,
				// the last one wins.
				while (recog.length()>0) {
					String part = null;
					int idx = recog.indexOf(",");
					// An empty item, as in "T,,U3", is rejected as an invalid rule. A trailing
					// comma is accepted.
					if (idx>=0) { part=recog.substring(0,idx); recog=recog.substring(idx+1); }
					else { part=recog; recog=""; }
					int value = -1;
					String sval=null;
					if (part.length()>1) {
						sval = part.substring(1);
						// On a bad number the loop stops, and the stored rules stay unchanged.
						try { value = Integer.parseInt(sval); }
						catch (NumberFormatException e) { cr.answer(true, FAILURE+sval+" is not a number"); allGood=false; break; }
					}
					if (part.equals("T")) foundTactil=true;
					else if (part.startsWith("U") && value>0) foundUS=value;
					else if (part.startsWith("A") && value>0) foundAccel=value;
					else { cr.answer(true, FAILURE+part+" is not a valid rule"); allGood=false; break; }
				}
				if (allGood) {
					// The new values take effect only when the next motion command calls set*Rule.
					// A move already under way keeps its rule.
					if (cmd.equals("stoprule")) {
						foreRuleTactil = foundTactil;
						foreRuleUS = foundUS;
						foreRuleAccel = foundAccel;
					} else if (cmd.equals("backrule")) {
						backRuleTactil = foundTactil;
						backRuleUS = foundUS;
						backRuleAccel = foundAccel;
					} else if (cmd.equals("rotaterule")) {
						rotateRuleTactil = foundTactil;
						rotateRuleUS = foundUS;
						rotateRuleAccel = foundAccel;
					} else {
						// just in case we forgot a case here if doing some changes on the supported 'command's
						cr.answer(true, FAILURE+cmd+" is not a valid command");
						return;
					}
					cr.answer(true, OK);
				}
			}

			else if (cmd.equals("?") || cmd.equals("help")) {
				cr.answer(true, new String[]{ 
						"HELP:", "Welcome to the Carbot's Motion Subsystem "+VERSION, "",
						"Commands",
						"  travelspeed <cm_per_secs>: set speed for fore, back, right, left",
						"  rotatespeed <circledegs_per_secs>: set speed for rotate",
						"  stoprule <rulestring>: set stop rule, format <r1>,<r2>,<r3>...<rn>",
						"          where ri is one of",
						"            T: stop on taktil",
						"            Unnn: stop if ultrasonic detects nnn cm or less",
						"            Annn: stop if accel max delta is nnn or more",
						"  backrule <rulestring>: stop rule only for the back command. As backing up",
						"          should even be possible, if an obstacle is ahead, this stop rule",
						"          should be less restrictive",
						"  rotaterule <rulestring>: stop rule only for the rotate command. As rotating",
						"          should even be possible, if an obstacle is ahead, this stop rule",
						"          should be less restrictive",
						"  periodic <ms>: set the cycle time for periodic asynchr. messages",
						"  right <rad> <degrees>",
						"  left <rad> <degrees>: drive <degrees>degrees a curve with curve rad of <rad>cm;",
						"          note <degrees> may be negative to drive back",
						"  curve <x> <y>: drives curve to x/y (from current position), y: fore, x: right",
						"  fore  <dist>",
						"  back  <dist>: drive straight a distance of <dist>",
						"  rotate <degrees>: rotate on place <degrees> degrees (positive: right)",
						"  travelfore: foreward until stop",
						"  travelback: backward until stop",
						"  rotateleft: rotate left until stop",
						"  rotateright: rotate right until stop",
						"  stop: stop travel or rotation",
						"  ping: request a life sign",
						"  pos <x> <y> <ang>: set position",
						"  offset <incx> <incy> <incang>: add increments to position",
						"  volt: request the motor controller voltage",
						"  print <nr> <message>: print a message on line nr 0, 1",
						"  ip <ip>: set the hosts IP address (only to print)",
						"  ver: return program version",
						"  lcd: return LCD content", 
						"  nop: do nothing",
						"  shutdown: end the program"
				});
			}

			else if (cmd.equals("nop")) cr.answer(true, OK);

			else if (cmd.equals("rotateleft")) {
				setRotateRule();
				carbotPilot.rotateLeft();
				cr.answer(true, OK);
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}
			else if (cmd.equals("rotateright")) {
				setRotateRule();
				carbotPilot.rotateRight();
				cr.answer(true, OK);
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}

			else if (cmd.equals("travelfore")) {
				setForeRule();
				carbotPilot.forward();
				cr.answer(true, OK);
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}
			else if (cmd.equals("travelback")) {
				setBackRule();
				carbotPilot.backward();
				cr.answer(true, OK);
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}

			else if (cmd.equals("stop")) {
				carbotPilot.stop();
				cr.answer(true, OK);
				triggerPeriodic(); // wake up periodic sleep: send messages immediately
			}

			else if (cmd.equals("shutdown")) {
				// The answer goes out before the flag is set. All three loops end at their next
				// check of shutdown.
				cr.answer(true, "shutting down...");
				LCD.clear();
				Delay.msDelay(1000);
				shutdown=true;
				isUp=false; // indicate, after change of shutdown
			}

			else if (cmd.equals("pos") || cmd.equals("offset")) {
				if (commandArray.length!=4) { cr.answer(true, FAILURE+"pos/offset requires 3 arguments, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isFloat()) { cr.answer(true, FAILURE+"pos/offset argument 1 should be float, but got "+commandArray[1].getString()); return; }
				if (!commandArray[2].isFloat()) { cr.answer(true, FAILURE+"pos/offset argument 2 should be float, but got "+commandArray[2].getString()); return; }
				if (!commandArray[3].isFloat()) { cr.answer(true, FAILURE+"pos/offset argument 3 should be float, but got "+commandArray[3].getString()); return; }
				// The open interval (-360, 360) keeps the single wrap in setPos correct.
				if ((commandArray[3].getFloat()>=360.f) || (commandArray[3].getFloat()<=-360.f)) { cr.answer(true, FAILURE+"pos/offset argument 3 should be in -360...360, but got "+commandArray[3].getString()); return; }

				setPos (commandArray[1].getFloat(), commandArray[2].getFloat(), commandArray[3].getFloat(), cmd.equals("offset"));
				cr.answer(true, OK);
			}

			// now much the same for the other commands
			else if (cmd.equals("curve")) {
				if (commandArray.length!=3) { cr.answer(true, FAILURE+"curve requires 2 arguments, but got "+(commandArray.length-1)); return; }
				float x = commandArray[1].getFloat();
				float y = commandArray[2].getFloat();

				// A y of 0 counts as forward.
				if (y>=0) setForeRule();
				else setBackRule();

				try {
					carbotPilot.curve(x, y, true);
					cr.answer(true, OK);
					triggerPeriodic(); // wake up periodic sleep: send messages immediately
				}
				catch (Exception e) {
					cr.answer(true, FAILURE+e.toString());
				}
			}

			else if (cmd.equals("right") || cmd.equals("left")) {
				if (commandArray.length!=3) { cr.answer(true, FAILURE+"left/right requires 2 arguments, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isFloat()) { cr.answer(true, FAILURE+"left/right argument 1 should be float, but got "+commandArray[1].getString()); return; }
				if (!commandArray[2].isFloat()) { cr.answer(true, FAILURE+"left/right argument 2 should be float, but got "+commandArray[2].getString()); return; }
				float rad = commandArray[1].getFloat();
				if (Math.abs(rad) > MAX_CURVE_RADIUS) { cr.answer(true, FAILURE+"left/right argument rad too large"); return; }
				float deg = commandArray[2].getFloat();
				// The arc length is rad*deg*π/180. For example, radius 10 with 5 degrees is 0.87
				// cm, which is rejected.
				if (Math.abs(rad*deg*PIDIV180) < MIN_DRIVING_DISTANCE) { cr.answer(true, FAILURE+"left/right driving distance less than "+MIN_DRIVING_DISTANCE+" cm"); return; }

				// The rule set is chosen from the sign of deg before the right-turn negation
				// below, so negative degrees mean backing up in both directions.
				if (deg>=0) setForeRule();
				else setBackRule();

				// Both values are negated, so the arc's driving direction keeps the sign of deg.
				if (cmd.equals("right")) {
					// reverse semantics
					deg = -deg;
					rad = -rad;
				}
				try {
					carbotPilot.arc(rad, deg, true);
					cr.answer(true, OK);
					triggerPeriodic(); // wake up periodic sleep: send messages immediately
				}
				catch (Exception e) {
					cr.answer(true, FAILURE+e.toString());
				}
			}

			else if (cmd.equals("fore") || cmd.equals("back")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"fore/back requires 1 argument, but got "+(commandArray.length-1)); return; }
				if (!commandArray[1].isFloat()) { cr.answer(true, FAILURE+"fore/back argument 1 should be float, but got "+commandArray[1].getString()); return; }
				float dist = commandArray[1].getFloat();
				if (Math.abs(dist) < MIN_DRIVING_DISTANCE) { cr.answer(true, FAILURE+"fore/back driving distance less than "+MIN_DRIVING_DISTANCE+" cm"); return; }

				if (cmd.equals("back")) {
					setBackRule();
					// Back distances reach the pilot as negative values.
					dist = -dist; // reverse semantics
				} else {
					setForeRule();
				}
				try {
					carbotPilot.travel(dist, true);
					cr.answer(true, OK);
					triggerPeriodic(); // wake up periodic sleep: send messages immediately
				}
				catch (Exception e) {
					cr.answer(true, FAILURE+e.toString());
				}
			}

			else if (cmd.equals("rotate")) {
				if (commandArray.length!=2) { cr.answer(true, FAILURE+"rotate requires 1 argument, but got "+(commandArray.length-1)); return; }
				float deg = commandArray[1].getFloat();
				if (Math.abs(deg) < MIN_TURNING_ANGLE) { cr.answer(true, FAILURE+"rotate argument degree nearly 0"); return; }
				setRotateRule();

				try {
					carbotPilot.rotate(deg, true);
					cr.answer(true, OK);
					triggerPeriodic(); // wake up periodic sleep: send messages immediately
				}
				catch (Exception e) {
					cr.answer(true, FAILURE+e.toString());
				}
			}

			else cr.answer(true, FAILURE+"unknown command '"+cmd+"'");

		} catch (Exception e) {
			cr.answer(true, FAILURE+e.toString());
			dumpMC("receiveCommand", e);
		}
	}

	private String formatVoltage (float voltage) {
		// The unset value -1 shows "##.#". The range check guarantees 2 or 3 digits below: 1 V
		// gives 10 and 99 V gives 990.
		if (voltage<1 || voltage>99) return "##.#";
		// For example, 7.96 becomes 80, which prints as " 8.0", and 12.34 becomes 123, which
		// prints as "12.3".
		String intPart = ""+(int)((voltage+0.05)*10); // double convert, 7.9999->8.0 -printed- -> 79 -formatted- -> 7 9
		if (intPart.length()<3) intPart = " "+intPart; // now e.g. " 78"
		return ""+intPart.charAt(0)+intPart.charAt(1)+"."+intPart.charAt(2);
	}

}
