/*
 * Drives NXTMotionSubsystem against the simulated robot through one Recorder, started once and
 * shared by all tests. The tests check command replies and their types, the asynchronous bundles
 * that follow motion commands, and position estimates interpolated or extrapolated from received
 * states. Each test that moves the robot first resets the pose with pos, since all tests share one
 * robot. Recorder.send waits for the reply, and drive also lets later waits see a STARTED bundle
 * that arrives before that reply.
 */
package belterel.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import belterel.Robot;

/**
 * The motion subsystem talking to the simulated Tetrix robot.
 */
public class NXTMotionSubsystemTest {

	/**
	 * The Recorder is also set as Robot.debugOut, so printed lines and printed exceptions are
	 * recorded alongside replies and bundles.
	 */
	private static Recorder mss;

	@BeforeClass
	public static void startRobot() {
		mss = Recorder.start();
	}

	@Test
	public void answersCommands() throws Exception {
		Recorder.Reply reply = mss.send("ping");
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_OTHERS, reply.type);
		assertEquals("pong", reply.lines.get(0));
		// A travel speed of 100 is rejected, and the rejection arrives as a FAILURE reply.
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, mss.send("travelspeed 100").type);
		// Tetrix's dump of the refused speed is no motion message: it is printed
		mss.awaitPrinted("Exception in receiveCommand: java.lang.IllegalArgumentException: setTravelSpeed 100.0");
		mss.awaitPrinted("*** END OF DUMP");
		reply = mss.send("nonsense");
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, reply.type);
		// The reply line doubles as the assertion message, so a mismatch shows what came back.
		assertTrue(reply.lines.get(0), reply.lines.get(0).contains("unknown command 'nonsense'"));
		assertEquals("1.06SIM", mss.send("ver").lines.get(0));
		// print 0 stores text that a later lcd reply lists among its lines.
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_OK, mss.send("print 0 hello").type);
		assertTrue(mss.send("lcd").lines.contains("hello"));
		assertTrue(mss.send("help").lines.contains("  rotate <degrees>: rotate on place <degrees> degrees (positive: right)"));

		// a listener's exception is printed, and reading goes on
		final Exception thrown = new Exception("listener fails");
		// This listener throws only on its first reply. The next ping therefore shows that reading
		// goes on after a listener fails, and the ping after that gets a normal reply.
		Robot.motionSubsystem.registerMotionListener(new MotionSubsystemListener() {
			boolean failed = false;

			public void mssResponse(ArrayList<String> response, int type) throws Exception {
				if (!failed) {
					failed = true;
					throw thrown;
				}
			}

			public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) {
			}
		});
		assertEquals("pong", mss.send("ping").lines.get(0));
		// The thrown exception is passed to Robot.debugOut.printStackTrace, which the Recorder
		// records as an event.
		assertEquals(thrown, mss.awaitException());
		assertEquals("pong", mss.send("ping").lines.get(0));
	}

	@Test
	public void drivesForeAndOnAnArc() throws Exception {
		mss.send("pos 0 0 0");
		mss.drive("fore 30");
		mss.await(AsyncMotionMessage.STARTED);
		mss.await(AsyncMotionMessage.STOPPED);
		// The first X bundle after STOPPED holds the end pose. At angle 0 the robot faces +y, so
		// fore 30 gives y ≈ 30 and x ≈ 0.
		AsyncMotionMessageBundle b = mss.await(AsyncMotionMessage.X);
		assertEquals(30, b.getDouble(AsyncMotionMessage.Y), 1);
		assertEquals(0, b.getDouble(AsyncMotionMessage.X), 0.5);

		mss.send("pos 0 0 0");
		mss.drive("left 50 90");
		mss.await(AsyncMotionMessage.STOPPED);
		// A left arc of radius 50 over 90 degrees ends at MSS angle -90, so turns to the left
		// count as negative.
		assertEquals(-90, mss.await(AsyncMotionMessage.ANG).getDouble(AsyncMotionMessage.ANG), 2);
		// the steering can't make a radius of 10
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, mss.send("left 10 90").type);
	}

	@Test
	public void setsAndOffsetsThePosition() throws Exception {
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_OK, mss.send("pos 10 20 30").type);
		AsyncMotionMessageBundle b = mss.await(AsyncMotionMessage.X);
		assertEquals(10, b.getDouble(AsyncMotionMessage.X), 1e-6);
		assertEquals(20, b.getDouble(AsyncMotionMessage.Y), 1e-6);
		assertEquals(30, b.getDouble(AsyncMotionMessage.ANG), 1e-6);
		mss.send("offset 5 0 0");
		assertEquals(15, mss.await(AsyncMotionMessage.X).getDouble(AsyncMotionMessage.X), 1e-6);
		// Angle 400 lies outside the accepted range, so pos is rejected.
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, mss.send("pos 1 2 400").type);
	}

	@Test
	public void estimatesPositions() throws Exception {
		mss.send("pos 0 0 0");
		mss.drive("fore 60");
		// Two successive X bundles while driving forward; the second is further along +y.
		AsyncMotionMessageBundle before = mss.await(AsyncMotionMessage.X);
		AsyncMotionMessageBundle last = mss.await(AsyncMotionMessage.X);
		double y1 = before.getDouble(AsyncMotionMessage.Y), y2 = last.getDouble(AsyncMotionMessage.Y);
		assertTrue(y2 > y1);

		long[] time = new long[1];
		// Long.MAX_VALUE with the flags true,false returns the last received state and writes its
		// time into time[0]; index 1 of the result is y.
		double[] s = Robot.motionSubsystem.estimatePosition(Long.MAX_VALUE, true, false, time);
		long lastTime = time[0];
		assertEquals(y2, s[1], 1e-9);

		// between the two states
		s = Robot.motionSubsystem.estimatePosition(lastTime - 300);
		assertTrue(s[1] > y1 && s[1] < y2);
		assertEquals(12, s.length);

		// beyond the last state it moves on in the driving direction, at most 1000 ms
		s = Robot.motionSubsystem.estimateFuturePosition(lastTime + 500);
		// 500 ms on at the last travel speed TSPEED: y grows by 0.5 × TSPEED, and index 2 stays 0.
		assertEquals(y2 + 0.5 * last.getDouble(AsyncMotionMessage.TSPEED), s[1], 0.5);
		assertEquals(0, s[2], 1e-6);
		// With the flags false,true, a time 5000 ms ahead is cut to 1000 ms: time[0] reads
		// lastTime + 1000, and y has grown by one second at TSPEED.
		s = Robot.motionSubsystem.estimatePosition(lastTime + 5000, false, true, time);
		assertEquals(lastTime + 1000, time[0]);
		assertEquals(y2 + last.getDouble(AsyncMotionMessage.TSPEED), s[1], 0.5);

		// The one-argument form returns null for a time 5 s past the last state.
		assertNull(Robot.motionSubsystem.estimatePosition(lastTime + 5000));
		time[0] = 0;
		// With the flags true,false, the same late time falls back to the last state itself and
		// its time.
		s = Robot.motionSubsystem.estimatePosition(lastTime + 5000, true, false, time);
		assertEquals(lastTime, time[0]);
		assertEquals(y2, s[1], 1e-9);
		// Waits for fore 60 to finish so the next test starts with the robot stopped.
		mss.await(AsyncMotionMessage.STOPPED);
	}
}
