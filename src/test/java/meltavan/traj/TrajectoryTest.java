/*
 * Unit tests for the trajectory pieces. They build lines, arcs and turns in place through static
 * factories and check the command text each one produces. They also check the geometry of a
 * single-arc path, the rejection of flag groups that don't go together, and how a sequence merges
 * turns and refuses a piece that doesn't start where the previous one ended.
 */
package meltavan.traj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TrajectoryTest {

    @Test
    public void givesMSSCommands() {
        LinearTrajectory line = LinearTrajectory.createTrajectory(0, 0, 100, 0);
        // The length of the line from (0,0) to (100,0) is 100, written with two decimals; setting
        // driveBackward switches only the verb.
        assertEquals("fore 100.00", line.getMSSCommand());
        line.driveBackward = true;
        assertEquals("back 100.00", line.getMSSCommand());

        // facing +x: a quarter circle forward to the left, to the right, and backward
        assertEquals("left 30.00 90.00", MiniTrajectorySequence.computeCbow(0, 0, 0, 30, 30, true).first().getMSSCommand());
        assertEquals("right 30.00 90.00", MiniTrajectorySequence.computeCbow(0, 0, 0, 30, -30, true).first().getMSSCommand());
        assertEquals("left 30.00 -90.00", MiniTrajectorySequence.computeCbow(0, 0, 0, -30, 30, false).first().getMSSCommand());

        // a positive rotate turns right, so a left turn is sent negated
        assertEquals("rotate -90.00", TurnInPlaceTrajectory.createTrajectory(0, 0, 0, Math.PI / 2).getMSSCommand());
        // A right turn of 0.7 degrees is expected as "rotate 1.00", but a left turn of 0.3 degrees
        // gives no command at all.
        assertEquals("rotate 1.00", TurnInPlaceTrajectory.createTrajectory(0, 0, 0, -0.7 * Math.PI / 180).getMSSCommand());
        assertNull(TurnInPlaceTrajectory.createTrajectory(0, 0, 0, 0.3 * Math.PI / 180).getMSSCommand());
    }

    @Test
    public void buildsACbowEndingAtItsGoal() {
        // Start (10,20) heading +y, goal (-20,50): a circle of radius 30 centred at (-20,20) is
        // tangent to +y at the start. A quarter turn to the left reaches the goal, where the
        // heading is -x, that is π.
        MiniTrajectorySequence seq = MiniTrajectorySequence.computeCbow(10, 20, Math.PI / 2, -20, 50, true);
        assertEquals(1, seq.size());
        ArcTrajectory arc = (ArcTrajectory) seq.first();
        assertEquals(-20, arc.toX, 1e-9);
        assertEquals(50, arc.toY, 1e-9);
        assertEquals(30, arc.curveRadius, 1e-9);
        assertEquals(Math.PI, Math.abs(arc.toAngleDriving), 1e-9);
        // a goal behind the start needs backward driving
        assertNull(MiniTrajectorySequence.computeCbow(0, 0, 0, -30, 30, true));
    }

    @Test
    public void refusesMixedFlagGroups() {
        try {
            // Each call mixes flags from two groups that don't go together, so it must throw. The
            // second call takes an extra angle argument and a trailing null.
            MiniTrajectorySequence.computeAllVariations(0, 0, 0, 50, 50, MiniTrajectorySequence.FLAGS_CBOW | MiniTrajectorySequence.FLAGS_1TURN, 10, 1000, 1, 10);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("'with target angle' is passed"));
        }
        try {
            MiniTrajectorySequence.computeAllVariations(0, 0, 0, 50, 50, 0, MiniTrajectorySequence.FLAGS_SARCS | MiniTrajectorySequence.FLAGS_TURN, 10, 1000, 1, 10, null);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("'without target angle' is passed"));
        }
    }

    @Test
    public void joinsTurnsAndRefusesGaps() {
        TrajectorySequence seq = new TrajectorySequence(TurnInPlaceTrajectory.createTrajectory(0, 0, 0, Math.PI / 4),
                TurnInPlaceTrajectory.createTrajectory(0, 0, Math.PI / 4, Math.PI / 2));
        assertEquals(1, seq.size());
        // Turns of π/4 and then π/4 to π/2 are merged into one turn whose delta is π/2.
        assertEquals(Math.PI / 2, ((TurnInPlaceTrajectory) seq.first()).turnDeltaAngle, 1e-9);
        // turning back cancels both, so a line heading along +x follows
        seq.add(TurnInPlaceTrajectory.createTrajectory(0, 0, Math.PI / 2, 0));
        seq.add(LinearTrajectory.createTrajectory(0, 0, 10, 0));
        // Turning back to 0 brings the total turn to zero, so only the line is left.
        assertEquals(1, seq.size());

        seq = new TrajectorySequence(LinearTrajectory.createTrajectory(0, 0, 10, 0));
        try {
            // The new line starts at (11,0) but the sequence ends at (10,0); the add must throw
            // and leave the sequence unchanged.
            seq.add(LinearTrajectory.createTrajectory(11, 0, 20, 0));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(1, seq.size());
        }
    }
}
