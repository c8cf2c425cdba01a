/*
 * Describes one circular-arc motion segment. The two static factories fill in the center, radius,
 * polar angles of both ends as seen from the center, arc length and the tangent driving angles:
 * one works from a start point, a center and a signed sweep, the other from two end points and a
 * radius. Once built, an arc can be switched to the long way round its circle, rotated and
 * shifted, mirrored, turned into a motion-server command string, or drawn as line pieces. The
 * driving angles are the end angles turned a quarter turn: clockwise for right curves,
 * counterclockwise for left ones.
 */
package meltavan.traj;

import belterel.Robot;
import belterel.util.GeomUtil;
import belterel.util.Matrix;
import belterel.util.StringUtil;

/**
 * An arc trajectory (equivalent to <pre>left/right radius øangle</pre> in MotionServerSocket).
 */
public class ArcTrajectory extends Trajectory {

    public double curveCenterX, curveCenterY, curveRadius;
    /**
     * curveAngleFrom and curveAngleTo are polar angles of the start and end points around the
     * center; curveAngleDelta is their difference passed through GeomUtil.reduceAngle, and it
     * describes the shorter arc unless moreThan180Degrees is set.
     */
    public double curveAngleFrom, curveAngleTo, curveAngleDelta;
    public boolean rightCurve;
    /**
     * When true, the segment sweeps 2π minus |curveAngleDelta|; change it only through
     * setMoreThan180Degrees so that length, driving angles and driveBackward stay consistent.
     */
    public boolean moreThan180Degrees = false;

    public ArcTrajectory() {
    }

    /**
     * Copies every field of this class and of Trajectory one at a time, so a field added to either
     * class must be added here too.
     */
    public ArcTrajectory(ArcTrajectory o) {
        fromX = o.fromX;
        fromY = o.fromY;
        fromAngleDriving = o.fromAngleDriving;
        toX = o.toX;
        toY = o.toY;
        toAngleDriving = o.toAngleDriving;
        length = o.length;
        driveBackward = o.driveBackward;
        curveCenterX = o.curveCenterX;
        curveCenterY = o.curveCenterY;
        curveRadius = o.curveRadius;
        curveAngleFrom = o.curveAngleFrom;
        curveAngleTo = o.curveAngleTo;
        curveAngleDelta = o.curveAngleDelta;
        rightCurve = o.rightCurve;
        moreThan180Degrees = o.moreThan180Degrees;
        type = o.type;
        part = o.part;
    }

    /**
     * Creates a new arc trajectory with the given parameters.
     * 
     * @param fromX 
     * @param fromY 
     * @param curveCenterX 
     * @param curveCenterY 
     * @param rightCurve
     * @param angleDelta Angle between from (the start point angle) and to (the end point angle, determined implicitly).
     * @return The new arc trajectory.
     */
    static public ArcTrajectory createTrajectory(double fromX, double fromY,
            double curveCenterX, double curveCenterY, boolean rightCurve,
            double angleDelta) {
        ArcTrajectory t = new ArcTrajectory();

        // calculate curveRadius
        t.curveRadius = Math.hypot(fromX-curveCenterX, fromY-curveCenterY);
        
        // calculate toX/toY from angleDelta
        t.curveAngleTo = Math.atan2(fromY-curveCenterY, fromX-curveCenterX) + angleDelta;
        t.toX = curveCenterX + t.curveRadius * Math.cos(t.curveAngleTo);
        t.toY = curveCenterY + t.curveRadius * Math.sin(t.curveAngleTo);
        
        t.fromX = fromX;
        t.fromY = fromY;
        t.rightCurve = rightCurve;
        t.curveCenterX = curveCenterX;
        t.curveCenterY = curveCenterY;
        t.curveAngleFrom = Math.atan2(t.fromY-t.curveCenterY, t.fromX-t.curveCenterX);
        // curveAngleTo is recomputed from the end point with atan2, which brings it back into
        // atan2's range even when the sum above went past it.
        t.curveAngleTo = Math.atan2(t.toY-t.curveCenterY, t.toX-t.curveCenterX);
        t.curveAngleDelta = GeomUtil.reduceAngle(t.curveAngleTo - t.curveAngleFrom);
        // Length uses the requested angleDelta, not the reduced curveAngleDelta, so a sweep past
        // half a turn keeps its full length; moreThan180Degrees is left false here.
        t.length = Math.abs(angleDelta) * t.curveRadius;

        // The driving direction is the circle's tangent. For example, a left curve at polar angle
        // 0 drives at π/2, and a right curve there drives at −π/2.
        double startDrivingAngleRelToStartingArcAngle = rightCurve ? -Math.PI/2 : Math.PI/2;
        t.fromAngleDriving = GeomUtil.reduceAngle(t.curveAngleFrom + startDrivingAngleRelToStartingArcAngle);
        t.toAngleDriving = GeomUtil.reduceAngle(t.curveAngleTo + startDrivingAngleRelToStartingArcAngle);
        
        return t;
    }

    /**
     * Creates a new arc arc trajectory with the given parameters.
     * There are two circles with fixed arc radius that go through the
     * 'from' and 'to' point - one clockwise (right curve) and the other
     * counterclockwise.
     *
     * @param fromX
     * @param fromY
     * @param toX
     * @param toY
     * @param arcRadius Radius of the arc to use.
     * @param rightCurve
     * @return The new arc trajectory.
     */
    static public ArcTrajectory createTrajectory(double fromX, double fromY, double toX, double toY,
            double arcRadius, boolean rightCurve) {
        ArcTrajectory t = new ArcTrajectory();

        t.fromX = fromX;
        t.fromY = fromY;
        t.toX = toX;
        t.toY = toY;
        t.curveRadius = arcRadius;
        t.rightCurve = rightCurve;
        // Every circle of radius arcRadius through both points has its center where circles of
        // that radius around the two points intersect; a null result is reported as a radius too
        // small for the distance.
        double g[][] = GeomUtil.intersectTwoCircles(fromX, fromY, arcRadius, toX, toY, arcRadius);
        if (g == null) {
            throw new IllegalArgumentException("For arc " +
                    fromX + "/" + fromY + " to " + toX + "/" + toY + " the arc radius " + arcRadius +
                    " is too small");
        }
        // g[0] is used for right curves and g[1] for left ones, so the curve direction depends on
        // the order in which GeomUtil returns the intersections.
        double centerPoint[] = rightCurve ? g[0] : g[1];
        t.curveCenterX = centerPoint[0];
        t.curveCenterY = centerPoint[1];
        t.curveAngleFrom = Math.atan2(t.fromY-t.curveCenterY, t.fromX-t.curveCenterX);
        t.curveAngleTo = Math.atan2(t.toY-t.curveCenterY, t.toX-t.curveCenterX);
        t.curveAngleDelta = GeomUtil.reduceAngle(t.curveAngleTo - t.curveAngleFrom);
        // Here the length follows the reduced sweep, so the shorter arc between the points is
        // chosen; call setMoreThan180Degrees(true) to get the other one.
        t.length = Math.abs(t.curveAngleDelta) * t.curveRadius;

        double startDrivingAngleRelToStartingArcAngle = rightCurve ? -Math.PI/2 : Math.PI/2;
        t.fromAngleDriving = GeomUtil.reduceAngle(t.curveAngleFrom + startDrivingAngleRelToStartingArcAngle);
        t.toAngleDriving = GeomUtil.reduceAngle(t.curveAngleTo + startDrivingAngleRelToStartingArcAngle);

        // Rejects degenerate arcs: nearly zero length, near-zero sweep, or a radius above
        // Robot.maxCurveRadius.
        if (t.length < 0.001 || t.curveRadius > Robot.maxCurveRadius ||
                Math.abs(t.curveAngleDelta) < 0.0001) {
            throw new IllegalArgumentException("Illegal arg configuration");
        }

        return t;
    }

    /**
     * Sets the moreThan180Degrees property if necessary and updates other params.
     *
     * @param moreThan180Degrees
     */
    public void setMoreThan180Degrees(boolean moreThan180Degrees) {
        // Only a change of the flag alters state, so calling it twice with the same value does
        // nothing. Going the other way round the same circle reverses the tangent, so both driving
        // angles turn by π and driveBackward toggles. Example: radius 100 with a sweep of π/2 has
        // length ≈ 157, and the long way gives 1.5π·100 ≈ 471.
        if (this.moreThan180Degrees != moreThan180Degrees) {
            fromAngleDriving = GeomUtil.reduceAngle(fromAngleDriving + Math.PI);
            toAngleDriving = GeomUtil.reduceAngle(toAngleDriving + Math.PI);
            driveBackward = !driveBackward;
            length = (moreThan180Degrees ? (Math.PI*2-Math.abs(curveAngleDelta)) : Math.abs(curveAngleDelta)) * curveRadius;
        }
        this.moreThan180Degrees = moreThan180Degrees;
    }

    @Override
    public String dumpStr() {
        return typeDescription() + ": Arc " + Math.round(fromX) + "/" + Math.round(fromY) + ".." +
                Math.round(toX) + "/" + Math.round(toY) + " (" +
                Math.round(fromAngleDriving*180/Math.PI) + "°.." + Math.round(toAngleDriving*180/Math.PI) + "°, rad " +
                Math.round(curveRadius) +
                ", " + (driveBackward ? "back" : "fore") + ", " +
                (rightCurve ? "right" : "left") + ", " + (moreThan180Degrees ? ">180°" : "<180°") + ")";
    }

    @Override
    public void rotMove(double angle, double matrix[][], double xAdd, double yAdd) {
        super.rotMove(angle, matrix, xAdd, yAdd);
        // The center gets the same rotation and shift as the end points in super.rotMove. The
        // polar angles get the added angle without reduction, and curveAngleDelta stays unchanged
        // because a rotation keeps the sweep.
        double e[] = Matrix.multiply(matrix, new double[]{curveCenterX, curveCenterY});
        curveCenterX = e[0] + xAdd;
        curveCenterY = e[1] + yAdd;
        curveAngleFrom += angle;
        curveAngleTo += angle;
    }

    @Override
    public void flipXsign() {
        super.flipXsign();
        curveCenterX = -curveCenterX;
        // Mirroring x maps a polar angle θ to π−θ, which reverses the sign of the sweep and turns
        // a right curve into a left one.
        curveAngleFrom = GeomUtil.reduceAngle((Math.PI) - curveAngleFrom);
        curveAngleTo = GeomUtil.reduceAngle((Math.PI) - curveAngleTo);
        curveAngleDelta = -curveAngleDelta;
        rightCurve = !rightCurve;
        driveBackward = !driveBackward;
    }

    @Override
    public void flipYsign() {
        super.flipYsign();
        curveCenterY = -curveCenterY;
        curveAngleFrom = -curveAngleFrom;
        curveAngleTo = -curveAngleTo;
        curveAngleDelta = -curveAngleDelta;
        rightCurve = !rightCurve;
    }

    @Override
    public String getMSSCommand() {
        // Example: a forward right curve under half a turn gives 1==1, so "right"; the same curve
        // driven backward gives 0==1, so "left". Setting moreThan180Degrees inverts either result.
        String direction = ((rightCurve == !driveBackward ? 1 : 0) == (moreThan180Degrees ? 0 : 1)) ? "right" : "left";
        String radius = StringUtil.cm2MSSString(curveRadius);
        double angle = (Math.abs(curveAngleDelta));
        if (moreThan180Degrees) {
            angle = (Math.PI*2 - angle);
        }
        // The angle sent is the sweep actually driven, either |curveAngleDelta| or 2π minus it,
        // and a leading minus marks backward driving.
        String angleCmd = (driveBackward ? "-" : "") + StringUtil.rad2MSSString(angle);
        return (direction + " " + radius + " " + angleCmd);
    }

    public void paint(int r, int g, int b, int alpha) {
        final int PIECES = 25;
        // arcLen is the signed sweep from curveAngleFrom. For the long way it becomes the
        // complementary sweep with the opposite sign, so −π/2 turns into 3π/2.
        double arcLen = curveAngleDelta;
        if (moreThan180Degrees) {
            if (arcLen < 0) {
                arcLen = Math.PI * 2 + arcLen;
            } else {
                arcLen = -Math.PI * 2 + arcLen;
            }
        }
        // The arc is drawn as 25 straight chords between evenly spaced polar angles, from
        // curveAngleFrom to curveAngleFrom plus arcLen.
        for (int i = 0; i < PIECES; i++) {
            double a1 = curveAngleFrom + (double) i / PIECES * arcLen;
            double a2 = curveAngleFrom + (double) (i + 1) / PIECES * arcLen;
            double x1 = curveCenterX + curveRadius * Math.cos(a1);
            double y1 = curveCenterY + curveRadius * Math.sin(a1);
            double x2 = curveCenterX + curveRadius * Math.cos(a2);
            double y2 = curveCenterY + curveRadius * Math.sin(a2);
            Robot.debugPainter.drawLine(x1, y1, x2, y2, r, g, b, alpha);
        }
    }
}
