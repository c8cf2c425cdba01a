/*
 * Describes a straight motion segment between two points; its driving angle is the direction from
 * start to end and stays the same along the whole segment. The factory fills these fields, the
 * transform methods reuse Trajectory's, and the segment becomes a "fore" or "back" motion-server
 * command of its length, or a single debug line.
 */
package meltavan.traj;

import belterel.Robot;
import belterel.util.StringUtil;

/**
 * A linear trajectory.
 */
public class LinearTrajectory extends Trajectory {

    public LinearTrajectory() {
    }

    /**
     * Creates a new linear trajectory with the given parameters.
     *
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @return The new linear trajectory.
     */
    static public LinearTrajectory createTrajectory(double fromX, double fromY,
            double toX, double toY) {
        LinearTrajectory t = new LinearTrajectory();
        t.fromX = fromX;
        t.fromY = fromY;
        t.toX = toX;
        t.toY = toY;
        double xDiff = toX - fromX;
        double yDiff = toY - fromY;
        t.length = Math.hypot(xDiff, yDiff);
        // End points closer than 1e-10 give null instead of a segment, because such a segment has
        // no usable direction; TrajectorySequence.add ignores null, so callers may pass the result
        // straight on.
        if (t.length < 1.e-10) {
            return null;
        }
        // Example: (0,0) to (0,50) gives length 50 and driving angle π/2 at both ends.
        t.fromAngleDriving = Math.atan2(yDiff, xDiff);
        t.toAngleDriving = t.fromAngleDriving;
        return t;
    }

    @Override
    public String dumpStr() {
        return typeDescription() + ": Linear " + Math.round(fromX) + "/" + Math.round(fromY) + ".." +
                Math.round(toX) + "/" + Math.round(toY) + " (" +
                Math.round(fromAngleDriving*180/Math.PI) + "°, " + (driveBackward ? "back" : "fore") + ")";
    }

    public void rotMove(double angle, double matrix[][], double xAdd, double yAdd) {
        super.rotMove(angle, matrix, xAdd, yAdd);
    }

    public void flipXsign() {
        super.flipXsign();
    }

    public void flipYsign() {
        super.flipYsign();
    }

    public String getMSSCommand() {
        // The length is always sent unsigned; only the keyword "back" or "fore" carries the
        // direction.
        if (driveBackward) {
            return "back " + StringUtil.cm2MSSString(length);
        } else {
            return "fore " + StringUtil.cm2MSSString(length);
        }
    }

    public void paint(int r, int g, int b, int alpha) {
        Robot.debugPainter.drawLine(fromX, fromY, toX, toY, r, g, b, alpha);
    }
}
