package belterel.mss;

import java.util.ArrayList;

/**
 * Holds every message in arrival order, plus a lookup of the last message of each type.
 */
public class AsyncMotionMessageBundle {
	// number of types of messages
	private final static int NUMTYPES = 18;
	
	private ArrayList<AsyncMotionMessage> messageList = new ArrayList<AsyncMotionMessage>();
	private AsyncMotionMessage[] messageArray = new AsyncMotionMessage[NUMTYPES];
	
	/**
	 * Creates a bundle of async messages supplied by the MSS
	 * @param msgs An unparsed collection of messages from the MSS 
	 */
	public AsyncMotionMessageBundle(ArrayList<String> msgs) {
		// If one string fails to parse, the constructor throws and no bundle is created. An empty
		// list gives a bundle where every contains method returns false.
		for (String msg : msgs) {
			AsyncMotionMessage amm = new AsyncMotionMessage(msg);
			messageList.add(amm);
			// A later message of the same type replaces the earlier one here, while messageList
			// keeps both.
			messageArray[amm.getType()] = amm;
		}
	}
	
	/**
	 * Indicates if the bundle contains a message of the given type
	 * 
	 * @param type the type to test (@see AsyncMotionMessage)
	 * @return true, if contained
	 */
	public boolean containsType(int type) {
		// Indices outside 0 to 17 throw rather than return false.
		if (type < AsyncMotionMessage.STARTED || type >= NUMTYPES)
			throw new IllegalArgumentException("Unknown type #" + type);
		return messageArray[type] != null;
	}

	/**
	 * Indicates if the bundle contains state messages.
	 * 
	 * @return true, if contained
	 */
	public boolean containsState() {
		return messageArray[AsyncMotionMessage.STATE] != null;
	}
	
	/**
	 * Indicates if the bundle contains event types messages.
	 * Calling this method is equivalent to calling:
	 * <code>containsType(AsyncMotionMessage.STARTED) ||
	 *		   containsType(AsyncMotionMessage.STOPPED) ||
	 *		   containsType(AsyncMotionMessage.COLLISION_TACTIL) ||
	 *		   containsType(AsyncMotionMessage.COLLISION_US) ||
	 *		   containsType(AsyncMotionMessage.COLLISION_ACCEL)</code>
	 * 
	 * @return true, if contained
	 */	
	public boolean containsEvent() {
		// True if any one event type is present.
		return messageArray[AsyncMotionMessage.STARTED] != null || 
			   messageArray[AsyncMotionMessage.STOPPED] != null||
			   messageArray[AsyncMotionMessage.COLLISION_TACTIL] != null|| 
			   messageArray[AsyncMotionMessage.COLLISION_US] != null||
			   messageArray[AsyncMotionMessage.COLLISION_ACCEL] != null;
	}

	/**
	 * Indicates if the bundle contains pos types messages.
	 * Calling this method is equivalent to calling:
	 * <code> containsType(AsyncMotionMessage.X) &&
		   containsType(AsyncMotionMessage.Y) &&
		   containsType(AsyncMotionMessage.ANG) &&
		   containsType(AsyncMotionMessage.TSPEED) &&
		   containsType(AsyncMotionMessage.ASPEED)&&
		   containsType(AsyncMotionMessage.T2SPEED)&&
                   containsType(AsyncMotionMessage.A2SPEED) </code>
	 * 
	 * @return true, if contained
	 */	
	public boolean containsPos() {
		// True only if all seven position and speed values are present.
		return messageArray[AsyncMotionMessage.X] != null && 
			   messageArray[AsyncMotionMessage.Y] != null &&
			   messageArray[AsyncMotionMessage.ANG] != null &&
			   messageArray[AsyncMotionMessage.TSPEED] != null &&
			   messageArray[AsyncMotionMessage.ASPEED] != null &&
			   messageArray[AsyncMotionMessage.T2SPEED] != null &&
                           messageArray[AsyncMotionMessage.A2SPEED] != null;
	}
		
	/**
	 * Indicates if the bundle contains voltage types messages.
	 * Calling this method is equivalent to calling:
	 * <code>containsType(AsyncMotionMessage.VOLTDC) &&
		   containsType(AsyncMotionMessage.VOLTBRICK)</code>
	 * 
	 * @return true, if contained
	 */	
	public boolean containsVoltage() {
		// Both voltages must be present.
		return messageArray[AsyncMotionMessage.VOLTDC] != null &&
			   messageArray[AsyncMotionMessage.VOLTBRICK] != null;
	}
	
	/**
	 * Returns the double value associated with the given type,
	 * if contained
	 *
	 * @param type the type (@see AsyncMotionMessage)
	 * @return the double value of the contained message
	 * @throws IllegalArgumentException, if no message of the given type is contained
	 */
	public double getDouble(int type) {
		if (type < AsyncMotionMessage.STARTED || type >= NUMTYPES)
			throw new IllegalArgumentException("Unknown type #" + type);
		// Presence alone is not enough: a present message without a double still throws, from
		// getDoubleValue.
		if (messageArray[type] != null)
			return messageArray[type].getDoubleValue();
		else
			throw new IllegalArgumentException("AsyncMotionMessage " + AsyncMotionMessage.TYPE_STR[type] + " was not in the message bundle");
	}

	/**
	 * Returns the boolean value associated with the given type,
	 * if contained
	 *
	 * @param type the type (@see AsyncMotionMessage)
	 * @return the boolean value of the contained message
	 * @throws IllegalArgumentException, if no message of the given type is contained
	 */
	public boolean getBoolean(int type) {
		if (type < AsyncMotionMessage.STARTED || type >= NUMTYPES)
			throw new IllegalArgumentException("Unknown type #" + type);
		// A present message without a boolean throws from getBooleanValue. Only TACTIL carries
		// one.
		if (messageArray[type] != null)
			return messageArray[type].getBooleanValue();
		else
			throw new IllegalArgumentException("AsyncMotionMessage " + AsyncMotionMessage.TYPE_STR[type] + " was not in the message bundle");
	}

	/**
	 * Returns the state value associated with the given type,
	 * if contained
	 *
	 * @param type the type (@see AsyncMotionMessage)
	 * @return the state value of the contained message
	 * @throws IllegalArgumentException, if no message of the given type is contained
	 */
	public int getState(int type) {
		if (type < AsyncMotionMessage.STARTED || type >= NUMTYPES)
			throw new IllegalArgumentException("Unknown type #" + type);
		// Only STATE carries a state, so other present types throw from getStateValue.
		if (messageArray[type] != null)
			return messageArray[type].getStateValue();
		else
			throw new IllegalArgumentException("AsyncMotionMessage " + AsyncMotionMessage.TYPE_STR[type] + " was not in the message bundle");
	}
}
