package belterel.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.function.Predicate;

import belterel.Robot;
import belterel.util.DebugOut;

/**
 * Test helper: records the replies and asynchronous bundles of the motion subsystem, and what is
 * printed through Robot.debugOut, in arrival order, so that a test can send a command and wait
 * for what follows it.
 */
public class Recorder implements MotionSubsystemListener, DebugOut {

	public static class Reply {
		public ArrayList<String> lines;
		public int type;
	}

	private final ArrayList<Object> events = new ArrayList<Object>();
	private int cursor = 0;

	/**
	 * Starts the simulated robot behind a new NXTMotionSubsystem, as Robot.motionSubsystem, and
	 * records what it sends.
	 */
	public static Recorder start() {
		Recorder recorder = new Recorder();
		Robot.debugOut = recorder;
		Robot.motionSubsystem = new NXTMotionSubsystem();
		Robot.motionSubsystem.registerMotionListener(recorder);
		return recorder;
	}

	public synchronized void println(String s) {
		events.add(s);
		notifyAll();
	}

	public synchronized void printStackTrace(Exception e) {
		events.add(e);
		notifyAll();
	}

	public synchronized void mssResponse(ArrayList<String> response, int type) {
		Reply reply = new Reply();
		reply.lines = response;
		reply.type = type;
		events.add(reply);
		notifyAll();
	}

	public synchronized void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) {
		events.add(b);
		notifyAll();
	}

	/**
	 * Sends the command and returns its reply; later waits look at what arrives after the reply.
	 */
	public Reply send(String cmd) throws Exception {
		synchronized (this) {
			cursor = events.size();
		}
		Robot.motionSubsystem.sendCommand(cmd);
		return (Reply) awaitEvent(e -> e instanceof Reply);
	}

	/**
	 * Sends a motion command, checks that it is accepted, and lets later waits look at all that
	 * arrives after the command was sent (STARTED may come before the reply).
	 */
	public void drive(String cmd) throws Exception {
		int mark;
		synchronized (this) {
			mark = events.size();
		}
		Reply reply = send(cmd);
		assertEquals(cmd + ": " + reply.lines, MotionSubsystemListener.RESPONSE_TYPE_OK, reply.type);
		synchronized (this) {
			cursor = mark;
		}
	}

	/**
	 * Waits for the next bundle holding a message of the type.
	 */
	public AsyncMotionMessageBundle await(int type) throws InterruptedException {
		return (AsyncMotionMessageBundle) awaitEvent(e -> e instanceof AsyncMotionMessageBundle && ((AsyncMotionMessageBundle) e).containsType(type));
	}

	/**
	 * Waits for the next line printed through Robot.debugOut that starts with the text.
	 */
	public void awaitPrinted(String start) throws InterruptedException {
		awaitEvent(e -> e instanceof String && ((String) e).startsWith(start));
	}

	/**
	 * Waits for the next exception printed through Robot.debugOut.
	 */
	public Exception awaitException() throws InterruptedException {
		return (Exception) awaitEvent(e -> e instanceof Exception);
	}

	private synchronized Object awaitEvent(Predicate<Object> wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			for (; cursor < events.size(); cursor++) {
				Object e = events.get(cursor);
				if (wanted.test(e)) {
					cursor++;
					return e;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) fail("Nothing awaited arrived");
			wait(left);
		}
	}
}
