/*
 * Checks Main's console entry point against the simulated robot that Main.setUp starts once for
 * the whole class. Main.readCommands sends typed lines to the motion subsystem, and the registered
 * Console prints the replies. Main.startController builds a controller from a class name,
 * configures it from the remaining arguments and starts it. The typed lines then pause, run and
 * stop that controller. Waits poll with a time limit because replies, runs and message batches
 * arrive on other threads.
 */
package belterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import belterel.mss.AsyncMotionMessageBundle;
import belterel.mss.MotionSubsystemListener;

/**
 * The start: the MSS console and a controller driven by typed lines.
 */
public class MainTest {

	/**
	 * A controller that counts what is done to it.
	 */
	public static class Counting extends RobotController implements MotionSubsystemListener {
		/**
		 * Set by configure: the test expects the arguments after the class name, joined by one
		 * space.
		 */
		String configuration;
		/**
		 * Atomic because awaitTrue reads these counters on the test thread while the controller's
		 * calls update them elsewhere.
		 */
		AtomicInteger runs = new AtomicInteger(), pauses = new AtomicInteger(), stops = new AtomicInteger(), batches = new AtomicInteger();

		/**
		 * Returning true makes startController refuse to start this controller when no
		 * configuration arguments follow the class name.
		 */
		public boolean requiresConfiguration() {
			return true;
		}

		public void configure(String conf) {
			configuration = conf;
		}

		public void run() {
			runs.incrementAndGet();
		}

		public void pause() {
			pauses.incrementAndGet();
		}

		public void stop() {
			stops.incrementAndGet();
		}

		public void mssResponse(ArrayList<String> response, int type) {
		}

		/**
		 * A count above zero shows that the started controller was registered as a motion listener
		 * and receives batches.
		 */
		public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) {
			batches.incrementAndGet();
		}
	}

	@BeforeClass
	public static void startRobot() {
		Main.setUp();
	}

	/**
	 * Polls every 20 ms for up to 10 s and then asserts once more, so a condition that never holds
	 * fails the test instead of hanging it.
	 */
	private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void consoleSendsTypedLinesAndPrintsReplies() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on so each printed line reaches the buffer that the awaited condition
		// reads.
		System.setOut(new PrintStream(out, true));
		try {
			Robot.motionSubsystem.registerMotionListener(new Main.Console());
			// The blank line and the leading spaces before ver exercise how input is trimmed and
			// skipped; no controller is passed here.
			Main.readCommands(new BufferedReader(new StringReader("ping\n\n  ver\n")), null);
			// The regex checks that an asynchronous position line with X, Y and ANG was printed
			// along with the two replies.
			awaitTrue(() -> out.toString().contains("pong\n") && out.toString().contains("1.06SIM\n")
					&& out.toString().matches("(?s).*X=\\S+ Y=\\S+ ANG=.*"));
		} finally {
			// Restored in finally so that a failed wait still gives later tests the real
			// System.out.
			System.setOut(console);
		}
	}

	@Test
	public void runsPausesAndStopsAControllerByTypedLines() throws Exception {
		// The cast holds because the class named is Counting; "1" and "2" become the configuration
		// "1 2".
		Counting c = (Counting) Main.startController(new String[] {Counting.class.getName(), "1", "2"});
		assertEquals("1 2", c.configuration);
		// Starting calls run once; a batch count above zero shows motion messages reach it.
		awaitTrue(() -> c.runs.get() == 1 && c.batches.get() > 0);
		assertTrue(c.isRunning());

		// pause, then run again (runs goes from 1 to 2), then stop.
		Main.readCommands(new BufferedReader(new StringReader("pause\nrun\nstop\n")), c);
		awaitTrue(() -> c.runs.get() == 2);
		assertEquals(1, c.pauses.get());
		// the typed stop and the one at the end of input
		assertEquals(2, c.stops.get());
		assertTrue(c.isStopped());
	}

	@Test
	public void refusesAControllerWithoutItsConfiguration() {
		// Without the configuration that requiresConfiguration demands, startController returns
		// null.
		assertNull(Main.startController(new String[] {Counting.class.getName()}));
	}
}
