/*
 * Runs RouteController on the simulated robot toward the target 100/150 given as its
 * configuration. The test pauses it mid-drive, runs it again, and checks that the robot ends
 * within 3 cm of the target. Before each run the controller's state is set, and run executes on
 * its own thread so the test can wait on the Recorder meanwhile.
 */
package meltavan.driver;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import belterel.Robot;
import belterel.mss.AsyncMotionMessage;
import belterel.mss.AsyncMotionMessageBundle;
import belterel.mss.Recorder;
import belterel.util.DebugPainter;

/**
 * The example controller on the simulated robot, steered as the typed lines steer it.
 */
public class RouteControllerTest {

    /**
     * Marks the controller as running, then runs it on a new thread; any exception is printed
     * through Robot.debugOut.
     */
    private static void startRun(RouteController controller) {
        controller.setStateRun();
        new Thread(() -> {
            try {
                controller.run();
            } catch (Exception e) {
                Robot.debugOut.printStackTrace(e);
            }
        }).start();
    }

    @Test
    public void plansAgainFromWhereItPausedAndReachesTheTarget() throws Exception {
        Recorder mss = Recorder.start();
        // Every DebugPainter call goes to a handler that does nothing and returns null.
        Robot.debugPainter = (DebugPainter) Proxy.newProxyInstance(DebugPainter.class.getClassLoader(),
                new Class<?>[] {DebugPainter.class}, (proxy, method, args) -> null);
        RouteController controller = new RouteController();
        controller.configure("100 150");
        Robot.motionSubsystem.registerMotionListener(controller);
        startRun(controller);
        mss.await(AsyncMotionMessage.STARTED);
        // Two seconds of driving, so the pause comes partway along the route.
        Thread.sleep(2000);
        controller.setStatePause();
        controller.pause();
        // Waits for the driver's report that it was already halted when pause reached it.
        mss.awaitPrinted("Driver already halted");

        startRun(controller);
        // Once the second run has no more MSS commands to send, the next position bundle must show
        // the target.
        mss.awaitPrinted("No more MSS commands");
        AsyncMotionMessageBundle b = mss.await(AsyncMotionMessage.X);
        assertEquals(100, b.getDouble(AsyncMotionMessage.X), 3);
        assertEquals(150, b.getDouble(AsyncMotionMessage.Y), 3);
    }
}
