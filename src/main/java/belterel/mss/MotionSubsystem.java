package belterel.mss;

/**
 * This is what the MSS implements: sendCommand() handles one of the commands of the motion subsystem interface.
 * This command comes as a String but its grammatic is already been validated, so the RobotController can expect a valid command.
 */

public interface MotionSubsystem {

	/**
	 * Commands reach this method already validated, so implementations need not repeat grammar
	 * checks. Any failure is passed up as an Exception.
	 */
	public void sendCommand(String cmd) throws Exception;
        
	/**
	 * Registers your controller with its MotionSubsystemListener implementation to receive the MSS responses.
	 */

	public void registerMotionListener(MotionSubsystemListener l);

	/**
	 * Since most timestamps in predictions do not fall exactly onto a time where an async message with a new state vector was handed over to your vehicle, you get help from the MSS.
	 * It will create a "standard" state event by interpolation for you IF your timestamp lies within the range where the MSS has received async messages.
	 *
	 * @param atTime Requested time information.
	 * @return An array of 12 items: x,y,alpha,alpha2,heading,heading2,distance,distance2,travel-speed,rotate-speed,travel-acceleration,rotate-acceleration
	 * @see #estimatePosition(long, boolean, boolean, long[]) estimatePosition for an enhanced version of this function.
	 */

	public double[] estimatePosition(long atTime);

	/**
	 * Estimates a "standard" state event by interpolation for a timestamp that lies in the past.
	 * If the timestamp does not lie within the range where the MSS has received async messages the timestamp is turned to the last time
	 * where MSS can provide you with a position by extrapolation, so just check the time of the "standard" state event returned.
	 *
	 * @param atTime Requested time information.
	 * @return An array of 12 items: x,y,alpha,alpha2,heading,heading2,distance,distance2,travel-speed,rotate-speed,travel-acceleration,rotate-acceleration
	 * @see #estimatePosition(long, boolean, boolean, long[]) estimatePosition for an enhanced version of this function.
        */

	public double[] estimatePastPosition(long atTime);

	/**
	 * Estimates a "standard" state event by extrapolation for a timestamp that lies slightly in the future.
	 * If the timestamp does not lie within the range where the MSS has received async messages the timestamp is turned to the last time
	 * where MSS can provide you with a position by extrapolation, so just check the time of the "standard" state event returned.
	 *
	 * @param until Requested time information.
	 * @return An array of 12 items: x,y,alpha,alpha2,heading,heading2,distance,distance2,travel-speed,rotate-speed,travel-acceleration,rotate-acceleration
	 * @see #estimatePosition(long, boolean, boolean, long[]) estimatePosition for an enhanced version of this function.
	 */

	public double[] estimateFuturePosition(long until);

	/**
	 * Estimates a "standard" state event by interpolation for a timestamp that lies in the past / by extrapolation for a timestamp that lies slightly in the future.
	 * If the timestamp does not lie within the range where the MSS has received async messages the timestamp is turned to the last time
	 * where MSS can provide you with a position by extrapolation.
	 *
	 * @param atTime Requested time information.
	 * @param pastEstimateAllowed if set -- the most recent past MSS response will be returned
	 * @param futureEstimateAllowed if set -- the most recent future MSS prediction will be returned
	 * @param time If not NULL: requested time information will be set to those actually estimated
	 * @return An array of 12 items: x,y,alpha,alpha2,heading,heading2,distance,distance2,travel-speed,rotate-speed,travel-acceleration,rotate-acceleration
	 */
	public double[] estimatePosition(long atTime, boolean pastEstimateAllowed, boolean futureEstimateAllowed, long[] time);
}
