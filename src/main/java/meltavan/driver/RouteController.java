/*
 * Builds a route and trajectories once in run, which Main calls on its own thread, then hands them
 * to a TrajectorySequenceDriver. The motion subsystem callbacks and stop only act on that driver:
 * a failed command, a collision or a user stop halts it, and a STOPPED message lets it continue.
 */
package meltavan.driver;

import java.util.ArrayList;

import belterel.Robot;
import belterel.RobotController;
import belterel.mss.AsyncMotionMessage;
import belterel.mss.AsyncMotionMessageBundle;
import belterel.mss.MotionSubsystemListener;
import belterel.util.GeomUtil;

import meltavan.nav.Pos2PosRouting;
import meltavan.traj.TrajectorySequence;

/**
 * Example controller: finds a route from where the robot stands (0/0, facing +y, before its first
 * position) to a target around obstacle points, plans trajectories along it, paints both and
 * drives them on the motion subsystem.
 * Configuration: <tt>targetX targetY [obstacleX obstacleY ...]</tt> in cm.
 */
public class RouteController extends RobotController implements MotionSubsystemListener {

    private double targetX, targetY;
    private double[][] obstacles;
    /**
     * Stays null until run has planned trajectories, so stop and MSS messages before that do
     * nothing.
     */
    private TrajectorySequenceDriver driver = null;

    @Override
    public boolean requiresConfiguration() {
        return true;
    }

    @Override
    public void configure(String conf) throws IllegalArgumentException {
        String[] parts = conf.trim().split("\\s+");
        // E.g. "100 50 30 20 60 40" gives the target 100/50 and the obstacles 30/20 and 60/40;
        // "100" alone or an odd count of numbers is refused.
        if (parts.length < 2 || parts.length % 2 != 0) {
            throw new IllegalArgumentException("'" + conf + "' is not 'targetX targetY [obstacleX obstacleY ...]'");
        }
        // A non-number throws NumberFormatException, itself an IllegalArgumentException, so Main
        // reports it and refuses the controller.
        targetX = Double.parseDouble(parts[0]);
        targetY = Double.parseDouble(parts[1]);
        obstacles = new double[parts.length / 2 - 1][];
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i] = new double[] {Double.parseDouble(parts[2 * i + 2]), Double.parseDouble(parts[2 * i + 3])};
        }
    }

    @Override
    public void run() throws Exception {
        double cellSize = 5;
        // With the current time a past estimate returns the newest kept position, or null when no
        // position has arrived yet, in which case the start is 0/0 facing +y.
        double[] pos = Robot.motionSubsystem.estimatePastPosition(System.currentTimeMillis());
        double startX = (pos == null ? 0 : pos[0]), startY = (pos == null ? 0 : pos[1]);
        double startAngle = (pos == null ? Math.PI / 2 : GeomUtil.mssAngle2NavAngle(pos[2]));
        Pos2PosRouting routing = new Pos2PosRouting(obstacles, 20, 100, cellSize, 124, 4, 1.1, startX, startY, targetX, targetY);
        double[][] route = routing.getRoute();
        if (route == null) {
            Robot.debugOut.println("No route found");
            return;
        }
        TrajectorySequence trajectories = routing.trajectoryPlanning(route, startAngle, Double.NaN,
                Robot.minCurveRadius, cellSize * 300d, 1, 10, new double[] {1, 3, 5}, new double[] {1.5, 1, 1},
                new int[] {1011, 1008, 12, 12},
                Pos2PosRouting.FLAGS_TRAJ_PLANNING_ANGLE_ALL | Pos2PosRouting.FLAGS_TRAJ_PLANNING_ALGO_VITERBI,
                500, 2, 100, 3);
        if (trajectories == null) {
            Robot.debugOut.println("No trajectories found");
            return;
        }
        Robot.debugOut.println(trajectories.dumpStr());
        Robot.debugPainter.clear();
        routing.paintRoute(255, 0, 0, 255);
        trajectories.paint(0, 0, 255, 255);
        Robot.debugPainter.paint();
        driver = new TrajectorySequenceDriver();
        driver.drive(trajectories);
    }

    @Override
    public void stop() throws Exception {
        if (driver != null) {
            driver.halt();
        }
    }

    public void mssResponse(ArrayList<String> response, int type) throws Exception {
        // Any reply starting with FAILURE halts the drive, since the trajectories sent so far may
        // not have been accepted.
        if (driver != null && type == RESPONSE_TYPE_FAILURE) {
            driver.halt();
        }
    }

    public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) throws Exception {
        if (driver == null) {
            return;
        }
        // Collisions are checked first, so a bundle holding both a collision and STOPPED halts the
        // drive rather than continuing it.
        if (b.containsType(AsyncMotionMessage.COLLISION_TACTIL) || b.containsType(AsyncMotionMessage.COLLISION_US)
                || b.containsType(AsyncMotionMessage.COLLISION_ACCEL)) {
            driver.halt();
        } else if (b.containsType(AsyncMotionMessage.STOPPED)) {
            driver.mssStoppedReceived();
        }
    }
}
