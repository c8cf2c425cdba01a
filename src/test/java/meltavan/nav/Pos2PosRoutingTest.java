/*
 * Checks Pos2PosRouting: the route it finds around obstacle points, the trajectory sequence it
 * plans along that route from start to target, and the cost it charges for a sequence. All tests
 * pass the same numeric constructor and planning arguments. The checks go by end points,
 * collisions, counts of trajectory types and cost sums.
 */
package meltavan.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import meltavan.traj.LinearTrajectory;
import meltavan.traj.TrajectorySequence;

public class Pos2PosRoutingTest {

    // start 0/0, target 100/0, a short wall of obstacle points across the way
    private static Pos2PosRouting routing() {
        // Three points at x = 50 from y = -10 to 10, between start 0/0 and target 100/0, which are
        // the last four constructor arguments.
        double[][] obstacles = {{50, -10}, {50, 0}, {50, 10}};
        return new Pos2PosRouting(obstacles, 5, 20, 2, 124, 4, 1.1, 0, 0, 100, 0);
    }

    @Test
    public void plansTrajectoriesFromStartToTarget() {
        Pos2PosRouting routing = routing();
        double[][] route = routing.getRoute();
        assertNotNull(route);
        // Planned from heading 0; the flags select all angles and the Viterbi algorithm.
        TrajectorySequence seq = routing.trajectoryPlanning(route, 0, Double.NaN, 6, 600, 1, 10,
                new double[] {1, 3, 5}, new double[] {1.5, 1, 1}, new int[] {1011, 1008, 12, 12},
                Pos2PosRouting.FLAGS_TRAJ_PLANNING_ANGLE_ALL | Pos2PosRouting.FLAGS_TRAJ_PLANNING_ALGO_VITERBI,
                500, 2, 100, 3);
        assertNotNull(seq);
        assertEquals(0, seq.first().fromX, 1e-6);
        assertEquals(0, seq.first().fromY, 1e-6);
        assertEquals(100, seq.last().toX, 1e-6);
        assertEquals(0, seq.last().toY, 1e-6);
        // The planned sequence is reported free of collision with the obstacle points.
        assertNull(routing.trajectoryCollision(seq));
    }

    @Test
    public void takesTheMeanHeadingAtABendWestward() {
        // start 0/100 facing west, target -200/100, an obstacle point half way: the route bends
        // where the edges head west on either side of ±180°
        Pos2PosRouting routing = new Pos2PosRouting(new double[][] {{-100, 100}}, 5, 20, 2, 124, 4, 1.1, 0, 100, -200, 100);
        // Start heading π faces west; the mean-angle flag takes each bend's heading as the mean of
        // the edge headings on either side.
        TrajectorySequence seq = routing.trajectoryPlanning(routing.getRoute(), Math.PI, Double.NaN, 6, 600, 1, 10,
                new double[] {1, 3, 5}, new double[] {1.5, 1, 1}, new int[] {1011, 1008, 12, 12},
                Pos2PosRouting.FLAGS_TRAJ_PLANNING_ANGLE_MEAN | Pos2PosRouting.FLAGS_TRAJ_PLANNING_ALGO_VITERBI,
                500, 2, 100, 3);
        // the bend is passed heading west, with no turn in place
        assertEquals(0, seq.cntTypes()[2]);
    }

    @Test
    public void chargesBackwardCostsOnlyToBackwardSequences() {
        Pos2PosRouting routing = routing();
        LinearTrajectory line = LinearTrajectory.createTrajectory(0, 30, 20, 30);
        TrajectorySequence seq = new TrajectorySequence(line);
        // A 20 cm line driven forward costs only its length, 20.
        assertEquals(20, routing.evaluateTrajectorySequence(seq, false, 500, 2, 100, 3), 1e-9);
        line.driveBackward = true;
        // The same line driven backward costs 20 + 100 + 3 × 20 = 180: its length, then the last
        // two arguments, 100 once and 3 per cm of length.
        assertEquals(20 + 100 + 3 * 20, routing.evaluateTrajectorySequence(seq, false, 500, 2, 100, 3), 1e-9);
    }
}
