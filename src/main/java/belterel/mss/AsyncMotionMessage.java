package belterel.mss;

/**
 * This class only helps to parse the Strings residing in an ArrayList<String> that are delivered by MSS to the RobotController and holds its single piece of information.
 * A MotionSubsystemListener only deals with AsyncMotionMessageBundles.
 *
 */

public class AsyncMotionMessage {

	/**
	 * The various types of messages.
	 */
	final public static int STARTED = 0;
	/**
	 * Each constant is also the index of its name in TYPE_STR and of its slot in
	 * AsyncMotionMessageBundle. Adding a type means extending all three together.
	 */
	final public static int STOPPED = 1;
	final public static int COLLISION_TACTIL = 2;
	final public static int COLLISION_US = 3;
	final public static int COLLISION_ACCEL = 4;
	final public static int X = 5;
	final public static int Y = 6;
	final public static int ANG = 7;
	final public static int TSPEED = 8;
	final public static int ASPEED = 9;
	final public static int T2SPEED  =10;
	final public static int A2SPEED = 11;
	final public static int STATE = 12;
	final public static int TACTIL = 13;
	final public static int US = 14;
	final public static int ACCELDELTA = 15;
	final public static int VOLTDC = 16;
	final public static int VOLTBRICK = 17;

	
	/**
	 * Names use underscores, while incoming messages use spaces, for example "COLLISION TACTIL".
	 * These strings are for messages only, not for parsing.
	 */
	public static String[] TYPE_STR = {
		"STARTED",
                "STOPPED",
                "COLLISION_TACTIL",
                "COLLISION_US",
                "COLLISION_ACCEL",
                "X",
                "Y",
                "ANG",
                "TSPEED",
                "ASPEED",
                "T2SPEED",
                "A2SPEED",
                "STATE",
                "TACTIL",
                "US",
                "ACCELDELTA",
                "VOLTDC",
                "VOLTBRICK"
	};

	/**
	 * Possible states associated with the value of a STATE type message.
	 *
	 */
	public static int STATE_MOVING = 1;
	/**
	 * hasState treats any stateVal of 0 or more as present, so state constants must stay
	 * non-negative.
	 */
	public static int STATE_HALT = 2;

	/**
	 * Each value field keeps its sentinel unless parsing sets it: type -1, dVal NaN, hasBVal
	 * false, stateVal -1.
	 */
	private int type = -1;
	private double dVal = Double.NaN;
	private boolean hasBVal = false;
	private boolean bVal = false;
	private int stateVal = -1;

	/**
	 * Given a String as delivered by the MSS to a MotionSubsystemListener this takes care parsing it and containing its information throughout its
	 * lifetime.
	 * When the content can not be parsed an IllegalArgumentException is thrown.
	 *
	 * @param msg The message to parse and store.
	 *
	 * @throws NumberFormatException in case any part of the message was expected to hold a double value but did not
	 * @throws IllegalArgumentException in case the message format was invalid
	 */

	public AsyncMotionMessage(String msg) throws NumberFormatException, IllegalArgumentException {
		// Splits only at the first '=', so "X=1=2" gives type "X" and data "1=2", which then fails
		// to parse.
		int ind = msg.indexOf("=");
		String type;
		String data;
		if (ind < 0) {
			// With no '=', data is empty. A type that needs a value then throws
			// NumberFormatException or IllegalArgumentException.
			type = msg;
			data = "";
		}else {
			type = msg.substring(0,ind);
			data = msg.substring(ind+1);
		}

		// Names must match exactly and are case-sensitive. Event types ignore any text after '='.
		if (type.equals("STARTED")) {
			this.type = STARTED;
		} else if (type.equals("STOPPED")) {
			this.type = STOPPED;
		} else if (type.equals("COLLISION TACTIL")) {
			this.type = COLLISION_TACTIL;
		} else if (type.equals("COLLISION US")) {
			this.type = COLLISION_US;
		} else if (type.equals("COLLISION ACCEL")) {
			this.type = COLLISION_ACCEL;
		} else if (type.equals("X")) {
			this.type = X;
			// Double parsing trims surrounding whitespace and accepts "NaN". "NaN" would leave
			// isDouble false and make getDoubleValue throw.
			dVal=Double.parseDouble(data);
		} else if (type.equals("Y")) {
			this.type = Y;
			dVal=Double.parseDouble(data);
		} else if (type.equals("ANG")) {
			this.type = ANG;
			dVal=Double.parseDouble(data);
		} else if (type.equals("TSPEED")) {
			this.type = TSPEED;
			dVal=Double.parseDouble(data);
		} else if (type.equals("ASPEED")) {
			this.type = ASPEED;
			dVal=Double.parseDouble(data);
		} else if (type.equals("T2SPEED")) {
			this.type = T2SPEED;
			dVal=Double.parseDouble(data);
                } else if (type.equals("A2SPEED")) {
                   this.type = A2SPEED;
                   dVal=Double.parseDouble(data);
		} else if (type.equals("STATE")) {
                   this.type = STATE;
                   // Only the exact words MOVING and HALT are accepted; anything else throws
                   // IllegalArgumentException.
                   if (data.equals("MOVING"))
                       this.stateVal = STATE_MOVING;
                   else
                   if (data.equals("HALT"))
                       this.stateVal = STATE_HALT;
                   else
                       throw new IllegalArgumentException("'"+data+"' neither 'MOVING' nor 'HALT'");
		} else if (type.equals("TACTIL")) {
                   this.type = TACTIL;
                   // hasBVal is needed because bVal alone cannot tell NO apart from no value.
                   if (data.equals("YES")) {
                      hasBVal = true;
                      bVal = true;
                   }else
                   if (data.equals("NO")) {
                      hasBVal = true;
                      bVal = false;
                   }else
                       throw new IllegalArgumentException("'"+data+"' neither 'YES' nor 'NO'");
		} else if (type.equals("US")) {
                   this.type = US;
                   dVal=Double.parseDouble(data);
                } else if (type.equals("ACCELDELTA")) {
		   this.type = ACCELDELTA;
		   dVal=Double.parseDouble(data);
		} else if (type.equals("VOLTDC")) {
		   this.type = VOLTDC;
		   dVal=Double.parseDouble(data);
		} else if (type.equals("VOLTBRICK")) {
		   this.type = VOLTBRICK;
		   dVal=Double.parseDouble(data);
                } else {
                   // The whole original message, not just the type part, is quoted in the error.
                   throw new IllegalArgumentException("'"+msg+"' is an unknown message");
                }
	}

	/**
	 * Get the type of the message as such.
	 * The types implemented in this class are the type only constants defined in the class header of this file.
	 *
	 * @return An integer type constant.
	 */

	public int getType() {
		return type;
	}

	/**
	 * Indicating whether the message parsed has data inside of type double.
	 * You should be sure to have checked this prior to calling getDoubleValue() (or just prior but wrapped with a check of this function).
	 *
	 * @return Is there a value inside the message.
	 */

	public boolean isDouble() {
		// NaN doubles as "no value", so only types parsed with a number return true.
		return !Double.isNaN(dVal);
	}

	/**
	 * Indicating whether the message parsed has data inside of type boolean.
	 * You should be sure to have checked this prior to calling getBooleanValue() (or just prior but wrapped with a check of this function).
	 *
	 * @return Is there a value inside the message.
	 */

	public boolean isBoolean() {
		return hasBVal;
	}

	/**
	 * Does the message hold its data inside state information.
	 *
	 * @return Is there state data inside the message
	 */

	public boolean hasState() {
		// Only STATE messages set stateVal, so this is true only for them.
		return stateVal >= 0;
	}

	/**
	 * Get the data of the message.
	 *
	 * @return The data value inside the message as double value
	 * @throws IllegalArgumentException if the message contains no double.
	 */

	public double getDoubleValue() throws IllegalArgumentException {
		if (Double.isNaN(dVal))
			throw new IllegalArgumentException("AsyncMotionMessage " +TYPE_STR[type] + " does not contain a double value");
		return dVal;
	}

	/**
	 * Get the data of the message.
	 *
	 * @return The data value inside the message as boolean value
	 * @throws IllegalArgumentException if the message contains no boolean.
	 */

	public boolean getBooleanValue() throws IllegalArgumentException {
		if (!hasBVal)
			throw new IllegalArgumentException("AsyncMotionMessage " +TYPE_STR[type] + " does not contain a boolean value");
		return bVal;
	}

	/**
	 * Get the data of the message.
	 *
	 * @return The data value inside the message as state value
	 * @throws IllegalArgumentException if the message contains no state.
	 */

	public int getStateValue() throws IllegalArgumentException {
		if (stateVal < 0)
			throw new IllegalArgumentException("AsyncMotionMessage " +TYPE_STR[type] + " does not contain a state value");
		return stateVal;
	}

}
