/*
 * Drives trajectory sequences with one shared TrajectorySequenceDriver on the simulated robot and
 * checks the end pose, halting, and the speed checks in the constructor. A listener registered
 * once for the class forwards each bundle that contains STOPPED to the driver. The two-part
 * sequence therefore ends after two STOPPED bundles. Each driving test first resets the pose with
 * pos 0 0 0.
 */
package meltavan.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import belterel.Robot;
import belterel.mss.AsyncMotionMessage;
import belterel.mss.AsyncMotionMessageBundle;
import belterel.mss.MotionSubsystemListener;
import belterel.mss.Recorder;

import meltavan.traj.MiniTrajectorySequence;
import meltavan.traj.TrajectorySequence;

/**
 * Driving trajectory sequences on the simulated robot.
 */
public class TrajectorySequenceDriverTest {

    private static Recorder mss;
    /**
     * Static, so the STOPPED listener and both driving tests use this one driver.
     */
    private static TrajectorySequenceDriver driver = new TrajectorySequenceDriver();

    @BeforeClass
    public static void startRobot() {
        mss = Recorder.start();
        Robot.motionSubsystem.registerMotionListener(new MotionSubsystemListener() {
            public void mssResponse(ArrayList<String> response, int type) {
            }

            // Only bundles holding STOPPED reach the driver, which is how it learns that each move
            // has ended.
            public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) throws Exception {
                if (b.containsType(AsyncMotionMessage.STOPPED)) {
                    driver.mssStoppedReceived();
                }
            }
        });
    }

    @Test
    public void drivesAPlannedSequenceToItsEnd() throws Exception {
        mss.send("pos 0 0 0");
        // facing +y: a turn in place to the right, then 57 cm straight
        TrajectorySequence seq = MiniTrajectorySequence.computeTurn(0, 0, Math.PI / 2, 40, 40);
        assertEquals(2, seq.size());
        driver.drive(seq);
        // One STOPPED bundle for each of the two trajectories; the X bundle after them holds the
        // end pose, near 40/40.
        mss.await(AsyncMotionMessage.STOPPED);
        mss.await(AsyncMotionMessage.STOPPED);
        AsyncMotionMessageBundle b = mss.await(AsyncMotionMessage.X);
        assertEquals(40, b.getDouble(AsyncMotionMessage.X), 2);
        assertEquals(40, b.getDouble(AsyncMotionMessage.Y), 2);
        // After its last trajectory, the driver reports itself halted.
        assertTrue(driver.isHalted());
    }

    @Test
    public void haltStopsTheRobot() throws Exception {
        mss.send("pos 0 0 0");
        // From 0/0 at heading π/2, a sequence toward 0/100 that is halted as soon as it starts.
        driver.drive(MiniTrajectorySequence.computeTurn(0, 0, Math.PI / 2, 0, 100));
        mss.await(AsyncMotionMessage.STARTED);
        driver.halt();
        assertTrue(driver.isHalted());
        // Halting clears the current trajectory at once, even before the robot reports STOPPED.
        assertNull(driver.currentTrajectory());
        mss.await(AsyncMotionMessage.STOPPED);
        // The robot stops well short of 100, below y = 50.
        assertTrue(mss.await(AsyncMotionMessage.Y).getDouble(AsyncMotionMessage.Y) < 50);
    }

    @Test
    public void refusesSpeedsOutOfRange() {
        // These three speeds are accepted.
        new TrajectorySequenceDriver(115.79, 31.73, 5.0);
        try {
            // A rotate speed of 1.9 is rejected, and the message starts with rotateSpeed.
            new TrajectorySequenceDriver(1.9, 20, 20);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("rotateSpeed"));
        }
        try {
            // A third argument of 31.8 is rejected as travelSpeedArcBack, while 5.0 and 20 pass.
            new TrajectorySequenceDriver(90, 20, 31.8);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("travelSpeedArcBack"));
        }
    }
}
