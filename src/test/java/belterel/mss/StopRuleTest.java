package belterel.mss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stop rules, driving toward the bundled world's wall straight ahead at y = 200.
 */
public class StopRuleTest {

	private static Recorder mss;

	@BeforeClass
	public static void startRobot() {
		mss = Recorder.start();
	}

	@Test
	public void stopsBeforeAndAtTheWall() throws Exception {
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_OK, mss.send("stoprule U30").type);
		mss.drive("fore 500");
		// a rotate that is refused leaves the running move's rule in force
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, mss.send("rotate 0.1").type);
		mss.await(AsyncMotionMessage.COLLISION_US);
		mss.await(AsyncMotionMessage.STOPPED);
		double y = mss.await(AsyncMotionMessage.Y).getDouble(AsyncMotionMessage.Y);
		// the sensor, 13.5 cm ahead of the centre, sees the wall 30 / cos(17.2°) cm ahead
		assertEquals(200 - 13.5 - 30 * Math.cos(17.2 * Math.PI / 180), y, 2);

		mss.send("stoprule T");
		mss.drive("fore 500");
		mss.await(AsyncMotionMessage.COLLISION_TACTIL);
		y = mss.await(AsyncMotionMessage.Y).getDouble(AsyncMotionMessage.Y);
		// the bumper is 15.2 cm ahead of the centre
		assertEquals(200 - 15.2, y, 1);

		Recorder.Reply reply = mss.send("stoprule X1");
		assertEquals(MotionSubsystemListener.RESPONSE_TYPE_FAILURE, reply.type);
		assertTrue(reply.lines.get(0).contains("X1 is not a valid rule"));
	}
}
