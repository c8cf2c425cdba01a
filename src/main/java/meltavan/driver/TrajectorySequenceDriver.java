/*
 * Drives a trajectory sequence one step at a time through the motion subsystem. drive() takes the
 * sequence and sends the speed and command for its first trajectory that has an MSS command. Each
 * later mssStoppedReceived() call does the same for the next one, so stop notices pace the
 * sequence. A speed left as NaN counts as unset: the constructors validate the speeds through
 * checkSpeeds, and driveTrajectory picks a rotate, normal, fast or backward speed by trajectory
 * type. A null sequence field means the driver is halted, and the public state methods synchronize
 * on the driver.
 */
package meltavan.driver;

import belterel.Robot;

import meltavan.traj.ArcTrajectory;
import meltavan.traj.LinearTrajectory;
import meltavan.traj.Trajectory;
import meltavan.traj.TrajectorySequence;
import meltavan.traj.TurnInPlaceTrajectory;

public class TrajectorySequenceDriver {

	/**
	 * Remaining trajectories; null means halted, and pollFirst sets it to null once the sequence
	 * yields nothing more.
	 */
	private TrajectorySequence routeTraj = null;
	/**
	 * Trajectory whose command was sent last, or null after halt or when none are left.
	 */
	private Trajectory currentTrajectory = null; 

	/**
	 * Throughout this class, NaN marks a speed or threshold as not configured.
	 */
	private double rotateSpeed = Double.NaN;

	/**
	 * The fast arc speed applies only to forward arcs that reach both minFastArcLength and
	 * minFastArcRadius.
	 */
	private double travelSpeedArc = Double.NaN;
	private double travelSpeedArcFast = Double.NaN;
	private double travelSpeedArcBack = Double.NaN;
	private double minFastArcRadius = Double.NaN;
	private double minFastArcLength = Double.NaN;
	
	private double travelSpeedLinear = Double.NaN;
	private double travelSpeedLinearFast = Double.NaN;
	private double travelSpeedLinearBack = Double.NaN;
	private double minFastLinearLength = Double.NaN;
	
	
	/**
	 * Leaves every speed NaN and skips checkSpeeds, so driveTrajectory sends only the trajectory
	 * commands and no speed commands.
	 */
	public TrajectorySequenceDriver() {		
	}
	
	/**
	 * The linear speeds copy the arc speeds and the fast speeds stay NaN, so each trajectory kind
	 * runs at one forward speed and one backward speed.
	 */
	public TrajectorySequenceDriver(double rotateSpeed, double travelSpeedArc, double travelSpeedArcBack) {
		this.rotateSpeed = rotateSpeed;

		this.travelSpeedArc = travelSpeedArc;
		this.travelSpeedLinear = travelSpeedArc;

		this.travelSpeedArcBack = travelSpeedArcBack;
		this.travelSpeedLinearBack = travelSpeedArcBack;
		
		checkSpeeds();
	}

	/**
	 * Arcs and lines share the backward speed; the fast speeds stay unset.
	 */
	public TrajectorySequenceDriver(double rotateSpeed, double travelSpeedArc, double travelSpeedLinear, double travelSpeedArcBack) {
		this.rotateSpeed = rotateSpeed;

		this.travelSpeedArc = travelSpeedArc;
		this.travelSpeedLinear = travelSpeedLinear;

		this.travelSpeedArcBack = travelSpeedArcBack;
		this.travelSpeedLinearBack = travelSpeedArcBack;
		
		checkSpeeds();
		
	}

	/**
	 * The fast thresholds are needed only when the matching fast speed is not NaN.
	 */
	public TrajectorySequenceDriver(double rotateSpeed,
			double travelSpeedArc, double travelSpeedArcFast, double travelSpeedArcBack, double minFastArcRadius, double minFastArcLength,
			double travelSpeedLinear, double travelSpeedLinearFast, double travelSpeedLinearBack, double minFastLinearLength) {
		this.rotateSpeed = rotateSpeed;

		this.travelSpeedArc = travelSpeedArc;
		this.travelSpeedArcFast = travelSpeedArcFast;
		this.travelSpeedArcBack = travelSpeedArcBack;
		this.minFastArcRadius = minFastArcRadius;
		this.minFastArcLength = minFastArcLength;
		
		this.travelSpeedLinear = travelSpeedLinear;
		this.travelSpeedLinearFast = travelSpeedLinearFast;
		this.travelSpeedLinearBack = travelSpeedLinearBack;
		this.minFastLinearLength = minFastLinearLength;
		
		checkSpeeds();
		
	}

	
	/**
	 * Every speed that is set is range-checked first against the rotate and travel speed bounds in
	 * Robot, both bounds inclusive. After that, the rotate, arc and linear speeds must be set. Each
	 * fast speed also needs its length threshold, and arcs need their radius threshold too. The
	 * thresholds themselves are not range-checked.
	 */
	private void checkSpeeds() {
		if (!Double.isNaN(rotateSpeed) && ((rotateSpeed < Robot.minRotateSpeed) || (rotateSpeed > Robot.maxRotateSpeed)))
			throw new IllegalArgumentException("rotateSpeed " + rotateSpeed + " is out of range " + Robot.minRotateSpeed + "..." + Robot.maxRotateSpeed);
		if (!Double.isNaN(travelSpeedArc) && ((travelSpeedArc < Robot.minTravelSpeed) || (travelSpeedArc > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedArc " + travelSpeedArc + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		if (!Double.isNaN(travelSpeedArcFast) && ((travelSpeedArcFast < Robot.minTravelSpeed) || (travelSpeedArcFast > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedArcFast " + travelSpeedArcFast + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		if (!Double.isNaN(travelSpeedArcBack) && ((travelSpeedArcBack < Robot.minTravelSpeed) || (travelSpeedArcBack > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedArcBack " + travelSpeedArcBack + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		
		if (!Double.isNaN(travelSpeedLinear) && ((travelSpeedLinear < Robot.minTravelSpeed) || (travelSpeedLinear > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedLinear " + travelSpeedLinear + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		if (!Double.isNaN(travelSpeedLinearFast) && ((travelSpeedLinearFast < Robot.minTravelSpeed) || (travelSpeedLinearFast > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedLinearFast " + travelSpeedLinearFast + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		if (!Double.isNaN(travelSpeedLinearBack) && ((travelSpeedLinearBack < Robot.minTravelSpeed) || (travelSpeedLinearBack > Robot.maxTravelSpeed)))
			throw new IllegalArgumentException("travelSpeedLinearBack " + travelSpeedLinearBack + " is out of range " + Robot.minTravelSpeed + "..." + Robot.maxTravelSpeed);
		
		if (Double.isNaN(rotateSpeed))
			throw new IllegalArgumentException("rotateSpeed must not be NaN");
		if (Double.isNaN(travelSpeedArc))
			throw new IllegalArgumentException("travelSpeedArc must not be NaN");
		if (Double.isNaN(travelSpeedLinear))
			throw new IllegalArgumentException("travelSpeedLinear must not be NaN");
		
		if (!Double.isNaN(travelSpeedArcFast) && (Double.isNaN(minFastArcRadius) || Double.isNaN(minFastArcLength)))
			throw new IllegalArgumentException("if travelSpeedArcFast is set, also minFastArcRadius and minFastArcLength must be set");
		
		if (!Double.isNaN(travelSpeedLinearFast) && Double.isNaN(minFastLinearLength))
			throw new IllegalArgumentException("if travelSpeedLinearFast is set, also minFastLinearLength must be set");
	}
	
	/**
	 * The speed goes out as a text command built by Java's double-to-string conversion, so 0.3
	 * gives "travelspeed 0.3".
	 */
	private void setMSStravelSpeed(double travelSpeed) throws Exception {
		Robot.motionSubsystem.sendCommand("travelspeed " + travelSpeed);
	}

	private void setMSSrotateSpeed(double rotateSpeed) throws Exception {
		Robot.motionSubsystem.sendCommand("rotatespeed " + rotateSpeed);
	}
	
	/**
	 * Sends a speed chosen by trajectory type and direction, then the trajectory's own MSS
	 * command, so the speed is in place before the move. If the type's base speed is NaN, no speed
	 * command is sent and the previous speed stays in effect.
	 */
	public void driveTrajectory(Trajectory traj) throws Exception {
		
		// A trajectory that is none of the three handled types throws before any command is sent.
		if (traj instanceof TurnInPlaceTrajectory) {
			if (!Double.isNaN(rotateSpeed)) {
				setMSSrotateSpeed(rotateSpeed);
			}
		}
		else if (traj instanceof ArcTrajectory) {
			if (!Double.isNaN(travelSpeedArc)) {
				// Backward arcs never use the fast speed; without a backward speed they fall back
				// to the normal arc speed.
				if (traj.driveBackward) {
					if (!Double.isNaN(travelSpeedArcBack)) {
						setMSStravelSpeed(travelSpeedArcBack);
					}
					else {
						setMSStravelSpeed(travelSpeedArc);
					}
				}
				else {
					if (!Double.isNaN(travelSpeedArcFast)) {
						// Both thresholds are inclusive: with minFastArcLength 2 and
						// minFastArcRadius 1, an arc of length 2 and radius 0.5 runs at
						// travelSpeedArc, while one of length 2 and radius 1 runs fast.
						if ((traj.length >= minFastArcLength) && (((ArcTrajectory)traj).curveRadius >= minFastArcRadius)) {
							setMSStravelSpeed(travelSpeedArcFast);
						}
						else {
							setMSStravelSpeed(travelSpeedArc);
						}
					}
					else {
						setMSStravelSpeed(travelSpeedArc);
					}
				}
			}
		}
		else if (traj instanceof LinearTrajectory) {
			if (!Double.isNaN(travelSpeedLinear)) {
				if (traj.driveBackward) {
					if (!Double.isNaN(travelSpeedLinearBack)) {
						setMSStravelSpeed(travelSpeedLinearBack);
					}
					else {
						setMSStravelSpeed(travelSpeedLinear);
					}					
				}
				else {
					if (!Double.isNaN(travelSpeedLinearFast)) {
						// With minFastLinearLength 1.5, a forward line of length 1.5 runs fast and
						// one of length 1.4 runs at travelSpeedLinear.
						if (traj.length >= minFastLinearLength) {
							setMSStravelSpeed(travelSpeedLinearFast);
						}
						else {
							setMSStravelSpeed(travelSpeedLinear);
						}
					}
					else {
						setMSStravelSpeed(travelSpeedLinear);
					}											
				}				
			}			
		}
		else
			throw new IllegalArgumentException("Don't know how the deal with " + traj.getClass().getName());

		Robot.motionSubsystem.sendCommand(traj.getMSSCommand());
	}

	/**
	 * Replaces any sequence in progress without sending stop and sends its first trajectory that
	 * has a command; an empty sequence leaves the driver halted.
	 */
	public synchronized void drive(TrajectorySequence routeTraj) throws Exception {
		this.routeTraj = routeTraj;
		currentTrajectory = pollFirst();
		if (currentTrajectory != null)
			driveTrajectory(currentTrajectory);
	}

	// skips trajectories without an MSS command; halts the driver when the sequence is exhausted
	private Trajectory pollFirst() {
		do {
			Trajectory traj = this.routeTraj.pollFirst();
			if (traj == null) {
				this.routeTraj = null;
				return null;
			}
			else if (traj.getMSSCommand() != null)
				return traj;
		} while (true);
	}

	/**
	 * Stop is sent first, so if sendCommand throws, the state is kept and the driver does not
	 * report itself halted.
	 */
	public synchronized void halt() throws Exception {
		Robot.motionSubsystem.sendCommand("stop");
		routeTraj = null;
		currentTrajectory = null;
	}

	/**
	 * Only routeTraj is checked, so after the last trajectory is sent the driver counts as running
	 * until the next stop notice finds nothing left.
	 */
	public synchronized boolean isHalted() {
		return (routeTraj == null);
	}

	public synchronized Trajectory currentTrajectory() {
		return currentTrajectory;
	}

	/**
	 * Returns the field itself, so changes made by the caller alter what is driven next.
	 */
	public synchronized TrajectorySequence furtherTrajectories() {
		return routeTraj;
	}

	/**
	 * Advances to the next trajectory with a command and sends it; once none remain, the driver is
	 * halted and later calls only print a notice.
	 */
	public synchronized void mssStoppedReceived() throws Exception {
		if (this.routeTraj == null) {
			Robot.debugOut.println("Driver already halted");
		}
		else {
			currentTrajectory = pollFirst();
			// pollFirst has already set routeTraj to null here, so the driver is now halted.
			if (currentTrajectory == null)
				Robot.debugOut.println("No more MSS commands");
			else {
				driveTrajectory(currentTrajectory);					
			}
		}
	}
}
