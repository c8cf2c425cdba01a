package meltavan.traj;

import belterel.Robot;
import belterel.util.GeomUtil;
import belterel.util.StringUtil;

/**
 * A trajectory that turns the robot in place (equivalent to <pre>rotate angle</pre> in MotionServerSocket).
 */
public class TurnInPlaceTrajectory extends Trajectory {

    public double turnDeltaAngle;

    /**
     * Creates a new turn in place trajectory with the given parameters.
     *
     * @param x1 Start position.
     * @param y1 Start position.
     * @param a1 Start angle.
     * @param a2 End angle.
     * @return The new turn in place trajectory.
     */
    static public TurnInPlaceTrajectory createTrajectory(double x1, double y1, double a1, double a2) {
        // Turns whose reduced delta is under 1e-5 rad return null. Example: a1 = 0, a2 = 2π
        // reduces to 0.
        double turnDeltaAngle = GeomUtil.reduceAngle(a2 - a1);
        if (Math.abs(turnDeltaAngle) < 1.e-5) {
            return null;
        }
        TurnInPlaceTrajectory t = new TurnInPlaceTrajectory();
        t.fromX = x1;
        t.fromY = y1;
        t.toX = x1;
        t.toY = y1;
        // Turning covers no distance, and the position stays the same.
        t.length = 0;
        t.fromAngleDriving = a1;
        t.toAngleDriving = a2;
        t.turnDeltaAngle = turnDeltaAngle;
        return t;
    }

    /**
     * Joins two turn in place trajectories and returns the joined trajectory.
     *
     * @param t1 First in place turn trajectory to join.
     * @param t2 Second in place turn trajectory to join.
     * @return Joined trajectory, or null if the turns cancel each other out.
     */
    static public TurnInPlaceTrajectory join(TurnInPlaceTrajectory t1, TurnInPlaceTrajectory t2) {
        TurnInPlaceTrajectory t = new TurnInPlaceTrajectory();
        // The combined turn is the reduced angle from t1's start to t2's end. Example: +170° then
        // +30° gives -160°, not +200°.
        double turnDeltaAngle = GeomUtil.reduceAngle(t2.toAngleDriving - t1.fromAngleDriving);
        if (Math.abs(turnDeltaAngle) < 1.e-10) {
            return null;
        }
        t.fromX = t1.fromX;
        t.fromY = t1.fromY;
        t.toX = t2.toX;
        t.toY = t2.toY;
        t.length = 0;
        t.fromAngleDriving = t1.fromAngleDriving;
        t.toAngleDriving = t2.toAngleDriving;
        t.turnDeltaAngle = turnDeltaAngle;
        // The merged turn takes its debug labels from the second turn.
        t.type = t2.type;
        t.part = t2.part;
        return t;
    }

    @Override
    public String dumpStr() {
        return typeDescription() + ": Turn in Place at " + Math.round(fromX) + "/" + Math.round(fromY) + ", "
                + Math.round(fromAngleDriving*180/Math.PI) + "°..." + Math.round(toAngleDriving*180/Math.PI) +
                "° (" + Math.round(turnDeltaAngle*180/Math.PI) + "° total)";
    }


    @Override
    public void rotMove(double angle, double matrix[][], double xAdd, double yAdd) {
        super.rotMove(angle, matrix, xAdd, yAdd);
    }

    public void flipXsign() {
        super.flipXsign();
        // A mirror reverses the turn direction.
        turnDeltaAngle = -turnDeltaAngle;
    }

    public void flipYsign() {
        super.flipYsign();
        turnDeltaAngle = -turnDeltaAngle;
    }

    public String getMSSCommand() {
        // The sign sent to MSS is the opposite of turnDeltaAngle. Turns of at least 1° are sent
        // unchanged. Turns from 0.5° to 1° are raised to 1°, for example 0.7° becomes rotate -1°.
        // Smaller turns give null, so no command is sent.
        if (Math.abs(turnDeltaAngle) >= Robot.minTurningAngleRad) {
            return "rotate " + StringUtil.rad2MSSString(-turnDeltaAngle);
        } else if (Math.abs(turnDeltaAngle) >= 0.5*Math.PI/180) {
            if (turnDeltaAngle > 0) {
                return "rotate " + StringUtil.rad2MSSString(-Robot.minTurningAngleRad);
            } else {
                return "rotate " + StringUtil.rad2MSSString(Robot.minTurningAngleRad);
            }
        } else {
            return null;
        }
    }
    
    public void paint(int r, int g, int b, int alpha) {
        // Shows a dot at the position, a short line for the start heading and a longer arrow for
        // the end heading.
        Robot.debugPainter.fillCircle(fromX, fromY, 20, r, g, b, alpha);
        final int ARROWLEN1 = 30;
        final int ARROWLEN2 = 50;
        final int ARROWSHARPNESS = 15;
        double x2 = fromX + Math.cos(fromAngleDriving) * ARROWLEN1;
        double y2 = fromY + Math.sin(fromAngleDriving) * ARROWLEN1;
        double x3 = toX + Math.cos(toAngleDriving) * ARROWLEN2;
        double y3 = toY + Math.sin(toAngleDriving) * ARROWLEN2;
        Robot.debugPainter.drawLine(fromX, fromY, x2, y2, r, g, b, alpha);
        Robot.debugPainter.drawArrow(toX, toY, x3, y3, ARROWSHARPNESS, r, g, b, alpha);
    }
}
