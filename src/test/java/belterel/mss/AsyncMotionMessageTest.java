/*
 * Checks that AsyncMotionMessage parses single lines into a type with a double, boolean or state
 * value and rejects malformed lines with IllegalArgumentException, and that
 * AsyncMotionMessageBundle collects a batch of lines for lookup by type.
 */
package belterel.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AsyncMotionMessageTest {

	/**
	 * Fails the test, with the line as its message, if the line is parsed instead of rejected.
	 */
	private static void refused(String msg) {
		try {
			new AsyncMotionMessage(msg);
			fail(msg);
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void parsesMessages() {
		AsyncMotionMessage m = new AsyncMotionMessage("X=-12.5");
		assertEquals(AsyncMotionMessage.X, m.getType());
		assertEquals(-12.5, m.getDoubleValue(), 0);
		assertFalse(m.isBoolean());

		m = new AsyncMotionMessage("STATE=HALT");
		assertEquals(AsyncMotionMessage.STATE_HALT, m.getStateValue());
		assertFalse(m.isDouble());
		m = new AsyncMotionMessage("TACTIL=NO");
		assertTrue(m.isBoolean());
		assertFalse(m.getBooleanValue());
		assertEquals(AsyncMotionMessage.COLLISION_US, new AsyncMotionMessage("COLLISION US").getType());

		refused("STATE=STOPPING");
		refused("TACTIL=MAYBE");
		refused("Y=abc");
		// Only the spaced form "COLLISION US" parses; the underscore form is rejected.
		refused("COLLISION_US");
	}

	@Test
	public void bundlesMessages() {
		// With two X messages, getDouble returns the later value, 2. STOPPED makes containsEvent
		// true, yet containsPos is false here even though X is present.
		AsyncMotionMessageBundle b = new AsyncMotionMessageBundle(new ArrayList<String>(Arrays.asList("STOPPED", "X=1", "X=2", "TACTIL=YES")));
		assertTrue(b.containsEvent());
		assertFalse(b.containsPos());
		assertEquals(2, b.getDouble(AsyncMotionMessage.X), 0);
		assertTrue(b.getBoolean(AsyncMotionMessage.TACTIL));
		try {
			b.getDouble(AsyncMotionMessage.Y);
			fail();
		} catch (IllegalArgumentException e) {
			// The exception text tells a type that is absent from the bundle apart from a type
			// that is present but holds no double.
			assertTrue(e.getMessage().contains("was not in the message bundle"));
		}
		try {
			b.getDouble(AsyncMotionMessage.STOPPED);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("does not contain a double value"));
		}
	}
}
