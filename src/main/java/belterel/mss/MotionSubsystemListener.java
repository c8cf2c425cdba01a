package belterel.mss;

import java.util.ArrayList;

/**
 * Interface for implementations to receive messages from the MSS
 *
 */

public interface MotionSubsystemListener {

	/**
	 * Every response of the MotionSubsystem has an associated type that describes the success of a request.
	 */

	public static int RESPONSE_TYPE_OK = 0;
	/**
	 * Interface fields are implicitly public, static and final, so these are constants even though
	 * they are not marked final.
	 */
	public static int RESPONSE_TYPE_FAILURE = 1;
	/**
	 * Callers compare the type argument against these three values, 0, 1 and 2.
	 */
	public static int RESPONSE_TYPE_OTHERS = 2;

	/**
	 * When the MotionSubsystem receives a request it can response either with a success/failure or with additional information.
	 * The callback for an Ok/Failure response is mssResponse(). All additional information comes in the callback mssAsyncMessages().
	 *
	 * @param response If the request failed, the Strings of this ArrayList can explain what went wrong (regarding FAILURE see common gramar).
	 * @param type Indicates whether the response was Ok or failed.
	 */

	public void mssResponse(ArrayList<String> response, int type) throws Exception;

	/**
	 * Any additional information that shall be provided by the MotionSubsystem concerning the vehicle comes in asynchronously in bundles as
	 * instances of ArrayList<String> packed into an AsyncMotionMessageBundle object.
	 * If multiple information share the same timestamp, their activation time will be the same.
	 * This function shall be used to control the RobotController and stop it when a collision shall be assumed.
	 *
	 * @param messages A complete view of all messages triggered from an instance of MotionSubsystem to this MotionSubsystemListener.
	 * @param b The parsed version of these messages.
	 */

	public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) throws Exception;

}
