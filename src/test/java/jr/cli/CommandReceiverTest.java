/*
 * Checks how CommandReceiver.parseArgs splits a line into Arguments and how each Argument reports
 * being an int, float or option.
 */
package jr.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandReceiverTest {

	@Test
	public void parsesArguments() {
		// Leading, trailing and repeated spaces produce no empty arguments, which leaves five.
		Argument[] args = CommandReceiver.parseArgs(" left  50 2.5 -3 -x ");
		assertEquals(5, args.length);
		assertEquals("left", args[0].getString());
		assertFalse(args[0].isInt() || args[0].isFloat() || args[0].isOption());
		assertTrue(args[1].isInt());
		assertEquals(50, args[1].getInt());
		assertFalse(args[2].isInt());
		assertEquals(2.5f, args[2].getFloat(), 0);
		// A leading minus makes -3 an option as well as an int and a float.
		assertTrue(args[3].isInt() && args[3].isFloat() && args[3].isOption());
		assertEquals(-3, args[3].getInt());
		assertEquals("x", args[4].getOption());
		// Empty input yields no arguments.
		assertEquals(0, CommandReceiver.parseArgs("").length);
		// A lone dash with nothing after it is not an option.
		assertFalse(new Argument("-").isOption());
	}
}
