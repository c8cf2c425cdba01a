package belterel.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import belterel.Robot;
import belterel.util.DebugOut;

/**
 * Test helper: records the replies and asynchronous bundles of the motion subsystem in arrival
 * order, so that a test can send a command and wait for what follows it.
 */
public class Recorder implements MotionSubsystemListener {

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
		Robot.debugOut = new DebugOut() {
			public void println(String s) {
				System.out.println(s);
			}

			public void printStackTrace(Exception e) {
				e.printStackTrace();
			}
		};
		Robot.motionSubsystem = new NXTMotionSubsystem();
		Recorder recorder = new Recorder();
		Robot.motionSubsystem.registerMotionListener(recorder);
		return recorder;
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
		return (Reply) awaitEvent(-1);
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
		return (AsyncMotionMessageBundle) awaitEvent(type);
	}

	// type -1 waits for a reply
	private synchronized Object awaitEvent(int type) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			for (; cursor < events.size(); cursor++) {
				Object e = events.get(cursor);
				if (type < 0 ? e instanceof Reply : e instanceof AsyncMotionMessageBundle && ((AsyncMotionMessageBundle) e).containsType(type)) {
					cursor++;
					return e;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) fail("Nothing of type " + type + " arrived");
			wait(left);
		}
	}
}
