package meltavan.traj;

import java.util.ArrayList;

import belterel.util.GeomUtil;
import belterel.util.Matrix;

/** 
 * A short sequence of up to 3 trajectories of one of the types Turn, C-Bow, 1-Turn,
 * 2-Turns, J-Bow, J-Bow2, S-Arcs and Int-Arcs.<br/><br/>
 * The compute... methods construct such trajectory sequences for movements
 * "without target angle" or "with target angle".
 */
public class MiniTrajectorySequence extends TrajectorySequence { 
    public int type=-1; // type of this sequence (TYPE_...)
    public int r1Index=-1, r2Index=-1; // index of r1factor and r2factor (for type=TYPE_INTARCS), or -1
    /**
     * This constructor does not call setType, so parts added later keep the type and part values
     * they already carry.
     */
    public MiniTrajectorySequence(int type) {
        this.type=type;
    }

    /** Creates a MiniTrajectorySequence comprising exactly one trajectory. */
    public MiniTrajectorySequence(Trajectory trajectory, int type) {
        super(trajectory);
        this.type=type;
        setType();
    }
    /** Creates a MiniTrajectorySequence comprising exactly two trajectories. */
    public MiniTrajectorySequence(Trajectory trajectory1, Trajectory trajectory2, int type) {
        super(trajectory1, trajectory2);
        this.type=type;
        setType();
    }
    /** Creates a MiniTrajectorySequence comprising exactly three trajectories. */
    public MiniTrajectorySequence(Trajectory trajectory1, Trajectory trajectory2, Trajectory trajectory3, int type) {
        super(trajectory1, trajectory2, trajectory3);
        this.type=type;
        setType();
    }
    
    /**
     * Numbers the non-null parts 1, 2, 3 in order, skipping nulls, so a null first part makes the
     * second part number 1. Each part also takes the sequence type.
     */
    private void setType() {
        int part=1;
        for (int k=0;k<seq.size();k++) {
            Trajectory traj=seq.get(k);
            if (traj==null) continue;
            traj.type=type;
            traj.part=part;
            part++;
        }
    }
    
    public static MiniTrajectorySequence computeTurn(double fromX, double fromY, double fromAngle, double toX, double toY) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        // Rotating by the negated sine undoes the rotation rotMove later applies with the same
        // sine and cosine. The From0 method therefore sees the start at the origin facing along
        // the x-axis, and its result is moved back to the original frame.
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeTurnFrom0(toRot[0], toRot[1]);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }    

    public static MiniTrajectorySequence computeCbow(double fromX, double fromY, double fromAngle, double toX, double toY, boolean forwardOnly) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeCbowFrom0(toRot[0], toRot[1], forwardOnly);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }    

    public static MiniTrajectorySequence compute1Turn(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, boolean forwardOnly) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        // The goal heading is passed relative to the start heading, reduced by
        // GeomUtil.reduceAngle.
        MiniTrajectorySequence seqRot=compute1TurnFrom0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle), forwardOnly);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
    
    public static MiniTrajectorySequence compute2Turns(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=compute2TurnsFrom0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle));
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
    
    public static MiniTrajectorySequence computeJbow(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, boolean forwardOnly) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeJbowFrom0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle), forwardOnly);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
    
    public static MiniTrajectorySequence computeJbow2(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, boolean forwardOnly) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeJbow2From0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle), forwardOnly);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
  
    public static MiniTrajectorySequence computeSarcs(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, boolean forwardOnly) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeSarcsFrom0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle), forwardOnly);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
    
    public static MiniTrajectorySequence computeIntarcs(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, double r1, double r2) {
        double sin=Math.sin(fromAngle), cos=Math.cos(fromAngle);
        double[][] mat=Matrix.rotationMatrix2D(-sin, cos);
        double[] toRot=Matrix.multiply(mat, new double[]{toX-fromX, toY-fromY});
        MiniTrajectorySequence seqRot=computeIntarcsFrom0(toRot[0], toRot[1], GeomUtil.reduceAngle(finalAbsoluteAngle-fromAngle), r1, r2);
        if (seqRot==null) return null;
        seqRot.rotMove(fromAngle, sin, cos, fromX, fromY); // move to original coordinate system
        return seqRot;
    }
    
    // the internal compute...From0 compute with start at (0,0) and in starting direction 0 rad
    /** Computes a turn in place followed by a straight drive when start is at (0,0) and in starting direction 0 (the x-Axis). 
     *@return The turn-drive sequence.
     */
    public static MiniTrajectorySequence computeTurnFrom0(double toX, double toY) {
        // For a goal at the start, atan2(0,0) is 0, so the turn is by 0 and the line has length 0.
        // The create methods may throw, and the exception goes to the caller.
        double toAngle=Math.atan2(toY, toX); // polar representation-based angle [-pi .. pi]
        TurnInPlaceTrajectory turn1=TurnInPlaceTrajectory.createTrajectory(0, 0, 0, toAngle); // check with TurnInPlaceTrajectory.createTrajectory, which might throw an IllegalArgumentException
        LinearTrajectory drive=LinearTrajectory.createTrajectory(0, 0, toX, toY); // check with LinearTrajectory.createTrajectory, which might throw an IllegalArgumentException
        return new MiniTrajectorySequence(turn1, drive, TYPE_TURN);
    }

    /** Computes the C-Bow (a single arc) when start is at (0,0)
     * and in starting direction 0 (the x-Axis).
     * When forwardOnly is true, goals behind the start are rejected.
     * @return The C-Bow sequence, or null when no such sequence is possible.
     */
    public static MiniTrajectorySequence computeCbowFrom0(double toX, double toY, boolean forwardOnly) {
        // A goal on the x-axis cannot be reached by one arc tangent to the start heading, and the
        // radius below divides by toY.
        if (Math.abs(toY)<1e-10) return null; // no c-shape
        if (forwardOnly && toX<0) return null; // no forward c-shape
        // Note that the following works also when passing toX==0
        double r=0.5*(toX*toX/toY+toY);
        // r = (x*x+y*y)/(2y) is the signed radius of the circle tangent to the x-axis at the
        // origin that passes through the goal. Example: goal (1,1) gives r=1 around (0,1), a
        // forward quarter circle; goal (0,2) gives r=1 and a half circle.
        try {
            // The arc is clockwise when toX and toY have different signs: a goal ahead and to the
            // right, or behind and to the left, which is driven backward.
            ArcTrajectory arc=ArcTrajectory.createTrajectory(0,0, toX, toY, Math.abs(r), (toY<0) != (toX<0)); // check with ArcTrajectory.createTrajectory, which might throw an IllegalArgumentException
            if (arc==null) return null; // no c-shape
            arc.driveBackward=(toX<0);
            return new MiniTrajectorySequence(arc, TYPE_CBOW);
        } catch (IllegalArgumentException iae) {
            return null; // no c-shape
        }
    }    
    
    /** Computes a drive, turn, drive trajectory pattern when start is at (0,0)
     * and in starting direction 0 (the x-Axis).
     * @return The drive-turn-drive sequence, or null when no such sequence is possible or when forwardOnly is true and backward driving would be needed.
     */
    public static MiniTrajectorySequence compute1TurnFrom0(double toX, double toY, double toAngle, boolean forwardOnly) {
        if (Math.abs(toAngle)<1e-10) return null; // goal direction parallel to start direction       
        if (Math.abs(toAngle-Math.PI)<1e-10) return null; // goal direction parallel to start direction
        if (Math.abs(toX)<1e-10 && Math.abs(toY)<1e-10) return null; // no driving
        // This is where the line through the goal with the goal heading crosses the x-axis. The
        // robot drives there, turns in place to the goal heading and drives the rest. Example:
        // goal (3,2) with toAngle=pi/4 gives 3-2/1=1, so it drives to (1,0), turns to 45 degrees
        // and drives to (3,2). Parallel headings are refused above because tan is 0 there.
        double laengeOutward=toX-toY/Math.tan(toAngle);
        if (forwardOnly && laengeOutward<0) return null; // forward-only mode would drive backwards for the first time
        LinearTrajectory outward=LinearTrajectory.createTrajectory(0, 0, laengeOutward, 0); // check with LinearTrajectory.createTrajectory, which might throw an IllegalArgumentException
        if (outward!=null && laengeOutward<0) outward.driveBackward=true; // mark as backward movement
        TurnInPlaceTrajectory turnAround=TurnInPlaceTrajectory.createTrajectory(laengeOutward, 0, 0, toAngle); // check with TurnInPlaceTrajectory.createTrajectory, which might throw an IllegalArgumentException
        LinearTrajectory backward=LinearTrajectory.createTrajectory(laengeOutward, 0, toX, toY);
        if (backward!=null) {
            // The second drive is backward when its travel direction points more than 90 degrees
            // away from the goal heading, i.e. the goal lies behind the crossing point.
            backward.driveBackward=(Math.abs(GeomUtil.reduceAngle(backward.toAngleDriving-toAngle))>Math.PI/2);
            if (forwardOnly && backward.driveBackward) return null; // forward-only mode would drive backwards in the second drive
        }
        return new MiniTrajectorySequence(outward, turnAround, backward, TYPE_1TURN);
    }
    
    /** Computes a turn, drive, turn trajectory pattern when start is at (0,0)
     * and in starting direction 0 (the x-Axis).<p>
     * When the goal position equals the start, only a single turn in place is created.
     * @param toAngle goal direction in radians
     * @return The turn-drive-turn sequence.
     */
    public static MiniTrajectorySequence compute2TurnsFrom0(double toX, double toY, double toAngle) {
        // This threshold (1e-11) is tighter than the 1e-10 used by the other From0 methods.
        if (Math.abs(toX)<1e-11 && Math.abs(toY)<1e-11) { // only turn on the spot
            TurnInPlaceTrajectory turn1=TurnInPlaceTrajectory.createTrajectory(toX, toY, 0, toAngle); // check with TurnInPlaceTrajectory.createTrajectory, which might throw an IllegalArgumentException
            return new MiniTrajectorySequence(turn1, TYPE_2TURNS);
        }        
        // outwardAngle is the heading from the origin to the goal. It is the end heading of the
        // first turn and the start heading of the last.
        double outwardAngle=Math.atan2(toY, toX);
        TurnInPlaceTrajectory turnAround=TurnInPlaceTrajectory.createTrajectory(0, 0, 0, outwardAngle); // check with TurnInPlaceTrajectory.createTrajectory, which might throw an IllegalArgumentException
        LinearTrajectory linePart2=LinearTrajectory.createTrajectory(0, 0, toX, toY); // check with LinearTrajectory.createTrajectory, which might throw an IllegalArgumentException
        TurnInPlaceTrajectory turn3=TurnInPlaceTrajectory.createTrajectory(toX, toY, outwardAngle, toAngle); // check with TurnInPlaceTrajectory.createTrajectory, which might throw an IllegalArgumentException
        return new MiniTrajectorySequence(turnAround, linePart2, turn3, TYPE_2TURNS);
    }
  
    /** Computes a drive, arc trajectory pattern when start is at (0,0)
     * and in starting direction 0 (the x-Axis).<p>
     * @param forwardOnly If true, reject patterns with backward driving.
     * @return The drive-arc sequence, or null when no such sequence is possible.
     */
    public static MiniTrajectorySequence computeJbowFrom0(double toX, double toY, double toAngle, boolean forwardOnly) {
        if (Math.abs(toY)<1e-10) return null; // no J-Bow possible (this check includes the case toX=toY=0)
        if (forwardOnly && toX<0) return null; // goal is in backward direction
        if (Math.abs(toAngle)<1e-10) return null; // no turn necessary, use C-Bow instead
        if (Math.abs(toAngle-Math.PI)<1e-10) return null; // no turn necessary (though feasible), use C-Bow instead
        double offsetX;
        boolean clockwise;
        // The turn is left for goal headings strictly between 0 and pi, and right otherwise. In
        // both branches offsetX comes to toY*(1+cos(toAngle))/sin(toAngle), the x extent of the
        // arc ending at the goal with that heading. Example: goal (5,2), toAngle=pi/2 gives
        // offsetX=2, a straight part to (3,0), centerY=2, and a quarter circle of radius 2 around
        // (3,2).
        if (!(toAngle<=0) && !(toAngle>=Math.PI)) {
            // left turn
            double s=toY/Math.sin(toAngle);
            offsetX=s+s*Math.cos(toAngle);
            clockwise=false;
        } else {
            // right turn
            double s=toY/Math.sin(toAngle+Math.PI);
            offsetX=-s+s*Math.cos(toAngle+Math.PI);
            clockwise=true;
        }
        double laengeOutward=toX-offsetX;
        double centerY=toY+offsetX*Math.tan(Math.PI/2-toAngle);
        LinearTrajectory linePart1=LinearTrajectory.createTrajectory(0, 0, laengeOutward, 0); // check with LinearTrajectory.createTrajectory, which might throw an IllegalArgumentException
        // A negative straight part means the arc starts behind the start point. That first drive
        // is then backward and is refused in forward-only mode.
        if (linePart1!=null && laengeOutward<0) {
            if (forwardOnly) return null;
            linePart1.driveBackward=true;
        }
        try {
            // The arc runs backward when its turning sense does not match the side of the goal,
            // e.g. a left turn to a goal below the x-axis.
            boolean backwardsDriving=clockwise != (toY<0);
            if (backwardsDriving && forwardOnly) return null;
            ArcTrajectory turnAround=ArcTrajectory.createTrajectory(laengeOutward, 0, toX, toY, Math.hypot(toX-laengeOutward, toY-centerY), clockwise); // check with ArcTrajectory.createTrajectory, which might throw an IllegalArgumentException
            if (turnAround!=null) turnAround.driveBackward=backwardsDriving;
            return new MiniTrajectorySequence(linePart1, turnAround, TYPE_JBOW);
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
    
    /** Computes an arc, drive trajectory pattern when start is at (0,0)
     * and in starting direction 0 (the x-Axis).<p>
     * Goals with negative toY are computed mirrored at the x-Axis.
     * @return The arc-drive sequence, or null if no such sequence could be found.
     */
    public static MiniTrajectorySequence computeJbow2From0(double toX, double toY, double toAngle, boolean forwardOnly) {
        Trajectory[] traj;
        // Goals below the x-axis are solved with y and the angle negated, then both parts are
        // mirrored back. The casts hold because computeJbow2Positive returns an arc followed by a
        // line.
        if (toY<0) {
            traj=computeJbow2Positive(toX, -toY, -toAngle, forwardOnly);
            if (traj==null) return null;
            if (traj[0]!=null) ((ArcTrajectory)traj[0]).flipYsign();
            if (traj[1]!=null) ((LinearTrajectory)traj[1]).flipYsign();
        } else {
            traj=computeJbow2Positive(toX, toY, toAngle, forwardOnly);
            if (traj==null) return null;
        }
        return new MiniTrajectorySequence(traj[0], traj[1], TYPE_JBOW2);
    }
    
    /** Computes the arc and the straight drive of a J-Bow2 for a goal with toY>=0.
     * @return The arc and the linear trajectory, or null if not possible.
     */
    private static Trajectory[] computeJbow2Positive(double toX, double toY, double toAngle, boolean forwardOnly) {
        if (Math.abs(toY)<1e-10) return null;
        if (forwardOnly && toX<0) return null;
        if (Math.abs(toAngle)<1e-10) return null; // goal direction parallel to start direction
        if (Math.abs(toAngle-Math.PI)<1e-10) return null; // goal direction parallel to start direction
        double intersectX=toX-toY/Math.tan(toAngle); // where the goal line crosses the x-Axis
        // The arc from the origin and the line to the goal are both tangents from the crossing
        // point, so they have the equal length intersectX. The arc therefore ends intersectX along
        // the goal heading from that point. Example: goal (2,3) with toAngle=pi/2 gives
        // intersectX≈2, an arc end at (2,2) with centre (0,2), then a straight drive from (2,2) to
        // (2,3).
        double arcToX=intersectX+intersectX*Math.cos(toAngle);
        double arcToY=intersectX*Math.sin(toAngle);
        double centerY=arcToY+arcToX*Math.tan(Math.PI/2-toAngle);
        if (forwardOnly && arcToX<0) return null;
        // Goal headings strictly between 0 and pi need a counter-clockwise arc; all others need a
        // clockwise one.
        boolean clockwise=toAngle<=0 || toAngle>=Math.PI;
        try {
            ArcTrajectory arc=ArcTrajectory.createTrajectory(0, 0, 0, centerY, clockwise, toAngle); // check with ArcTrajectory.createTrajectory, which might throw an IllegalArgumentException
            if (arc==null) return null;
            // An arc ending at negative x is driven backward; forward-only mode has already
            // refused this case above.
            if (arcToX<0) arc.driveBackward=true;
            LinearTrajectory line=LinearTrajectory.createTrajectory(arcToX, arcToY, toX, toY);
            if (line!=null) {
                // The line is driven backward when its travel direction differs from the goal
                // heading by more than 90 degrees, i.e. the robot reverses into the goal.
                line.driveBackward=(Math.abs(GeomUtil.reduceAngle(line.toAngleDriving-toAngle))>Math.PI/2);
                if (forwardOnly && line.driveBackward) return null;
                // the line must continue the arc tangentially (forward or backward)
                if (Math.abs(GeomUtil.reduceAngle(line.fromAngleDriving-arc.toAngleDriving))>1e-5
                        && Math.abs(GeomUtil.reduceAngle(line.fromAngleDriving-arc.toAngleDriving-Math.PI))>1e-5) return null;
            }
            return new Trajectory[]{arc, line};
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
    
    /** Computes an S-Arcs (two arcs) trajectory pattern when start is at (0,0)
     * and in starting direction 0 (the x-Axis).<p>
     * Other quadrants are computed mirrored into the quadrant toX>=0, toY>=0.
     * @param forwardOnly Search for a S-arcs path with only forward-driving segments.
     */
    public static MiniTrajectorySequence computeSarcsFrom0(double toX, double toY, double toAngle, boolean forwardOnly) {
        // Every goal is mirrored into the quadrant toX>=0, toY>=0, computed there and mirrored
        // back, first at the x-axis and then at the y-axis. Goals behind the start are refused in
        // forward-only mode before any mirroring.
        Trajectory[] traj;
        if (toX<0) {
            if (forwardOnly) return null;
            if (toY<0) {
                traj=computeSarcsPositive(-toX, -toY, GeomUtil.reduceAngle(toAngle), forwardOnly);
                if (traj==null) return null;
                if (traj[0]!=null) ((ArcTrajectory)traj[0]).flipYsign();
                if (traj[1]!=null) ((ArcTrajectory)traj[1]).flipYsign();
            } else {
                traj=computeSarcsPositive(-toX, toY, GeomUtil.reduceAngle(-toAngle), forwardOnly);
                if (traj==null) return null;
            }
            if (traj[0]!=null) ((ArcTrajectory)traj[0]).flipXsign();
            if (traj[1]!=null) ((ArcTrajectory)traj[1]).flipXsign();
        } else {
            if (toY<0) {
                traj=computeSarcsPositive(toX, -toY, -toAngle, forwardOnly);
                if (traj==null) return null;
                if (traj[0]!=null) ((ArcTrajectory)traj[0]).flipYsign();
                if (traj[1]!=null) ((ArcTrajectory)traj[1]).flipYsign();
            } else {
                traj=computeSarcsPositive(toX, toY, toAngle, forwardOnly);
                if (traj==null) return null;
            }
        }
        return new MiniTrajectorySequence(traj[0], traj[1], TYPE_SARCS);
    }
    /** Computes a S-arc trajectory pattern when start is at (0,0), facing into positive X
     * direction, and goal is also in positive X direction.
     * @return The two arcs, or null when no such pattern is possible or when forwardOnly is true and backward driving would be needed.
     */
    private static Trajectory[] computeSarcsPositive(double toX, double toY, double toAngle, boolean forwardOnly) {
        if (Math.abs(toX)<1e-10 && Math.abs(toY)<1e-10) return null; // goal equals start
        double aux, cos;
        // Both arcs share the radius aux. For toAngle near 0 the general formula divides by cos-1,
        // which tends to 0, so the closed form for two mirrored arcs is used: a quarter of
        // x*x/y+y, half the C-Bow radius. Example: goal (2,2) gives aux=1 and alpha2=pi/2, a left
        // quarter circle to (1,1) followed by a right quarter circle to (2,2).
        if (Math.abs(toAngle)<1e-5) {
            aux=(toX*toX/toY+toY)/4;
            cos=1;
        } else {
            double sin=Math.sin(toAngle);
            cos=Math.cos(toAngle);
            // Otherwise aux is the root with the minus sign of the equation for the goal x and y
            // reached by two arcs of equal radius.
            aux=(toY*(1+cos)-toX*sin-Math.sqrt(toX*toX*(sin*sin-2*cos+2)+toY*toY*(3+cos*cos)-2*toX*toY*sin*(1+cos)))/2/(cos-1);
        }
        // alpha2 is the turning angle of the first (left) arc. It follows from toY =
        // aux*(1+cos(toAngle)-2*cos(alpha2)) for a left arc followed by an arc of the same radius.
        double alpha2=Math.acos((1+cos)/2-toY/2/aux);
        try {
            ArcTrajectory traj1=ArcTrajectory.createTrajectory(0, 0, 0, aux, false, alpha2); // check with ArcTrajectory.createTrajectory, which might throw an IllegalArgumentException
            if (traj1==null) return null;
            ArcTrajectory traj2;
            // If the goal heading lies to the right of the first arc's end heading, the second arc
            // turns right and is driven forward. Otherwise it turns left and has to be driven
            // backward, which forward-only mode rejects.
            if (GeomUtil.reduceAngle(toAngle-alpha2)<0) { // clockwise
                traj2=ArcTrajectory.createTrajectory(traj1.toX, traj1.toY, toX, toY, aux, true);
                if (traj2==null) return null;
                // The two arcs must join tangentially. A backward second arc starts with its
                // driving direction reversed, hence the check against pi in the other branch.
                if (Math.abs(GeomUtil.reduceAngle(traj1.toAngleDriving-traj2.fromAngleDriving))>1e-10) return null;
            } else { // counter-clockwise
                if (forwardOnly) return null;
                traj2=ArcTrajectory.createTrajectory(traj1.toX, traj1.toY, toX, toY, aux, false);
                if (traj2==null) return null;
                traj2.driveBackward=true;
                if (Math.abs(GeomUtil.reduceAngle(traj1.toAngleDriving-traj2.fromAngleDriving-Math.PI))>1e-10) return null;
            }
            return new Trajectory[]{traj1,traj2};
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
    
    /** Computes an Int-Arcs (arc, drive, arc) trajectory pattern from (0,0) in direction 0 (the x-Axis).
     * Goals with negative toY are computed mirrored at the x-Axis.
     * @param r1 Radius of the first arc.
     * @param r2 Radius of the last arc.
     * @return The trajectory sequence, or null if no Int-Arcs path can be found.
     */
    public static MiniTrajectorySequence computeIntarcsFrom0(double toX, double toY, double toAngle, double r1, double r2) {
        Trajectory[] traj;
        if (toY<0) {
            traj=computeIntarcsPositive(toX, -toY, -toAngle, r1, r2);
            if (traj==null) return null;
            if (traj[0]!=null) ((ArcTrajectory)traj[0]).flipYsign();
            if (traj[1]!=null) ((LinearTrajectory)traj[1]).flipYsign();
            if (traj[2]!=null) ((ArcTrajectory)traj[2]).flipYsign();
        } else {
            traj=computeIntarcsPositive(toX, toY, toAngle, r1, r2);
            if (traj==null) return null;
        }
        return new MiniTrajectorySequence(traj[0], traj[1], traj[2], TYPE_INTARCS);
    }
    /** Computes an Int-Arcs trajectory pattern from (0,0) in direction 0 (the x-Axis) for a goal with toY>=0.
     * @param r1 Radius of the first arc.
     * @param r2 Radius of the last arc.
     * @return The first arc, the straight drive and the last arc, or null if not possible.
     */
    private static Trajectory[] computeIntarcsPositive(double toX, double toY, double toAngle, double r1, double r2) {
        if (Math.abs(toX)<1e-10 && Math.abs(toY)<1e-10) return null; // goal equals start
        try {
            // tangent between the first arc circle and the last arc circle, both turning to the left
            double x0=toX-r2*Math.sin(toAngle), y0=toY+r2*Math.cos(toAngle)-r1, numerator0=r1-r2;
            // x0 and y0 are the offset from the first arc's centre (0,r1) to the centre of a
            // left-turning last arc, which lies r2 to the left of the goal heading. absSquared is
            // the squared length of the outer tangent between the two circles: distance squared
            // minus (r1-r2) squared. It is negative when one circle lies inside the other, so no
            // tangent exists.
            double absSquared=x0*x0+y0*y0-numerator0*numerator0;
            if (absSquared<0) return null;
            double abs0=Math.sqrt(absSquared);
            // alpha is the heading of that tangent and so the turning angle of the first arc.
            // Example with r1=r2=1, goal (4,2), toAngle=pi/2: the centres are (0,1) and (3,2), so
            // x0=3, y0=1, abs0=sqrt(10)≈3.16 and alpha=atan2(1,3)≈0.32 rad. The tangent then runs
            // from about (0.32,0.05) to (3.32,1.05), which lies exactly r2 from the centre (3,2).
            double alpha=GeomUtil.reduceAngle(Math.PI/2+Math.atan2(y0, x0)-Math.atan2(abs0, numerator0));
            // This is the remaining turn of the last arc. A negative value means the goal heading
            // is reached by turning right, so the left-left layout is replaced by a left-right
            // one.
            double deltaToEnd=GeomUtil.reduceAngle(toAngle-alpha);
            ArcTrajectory turningArc, arcOutward;
            LinearTrajectory linePart1;
            if (deltaToEnd<0) { // last arc turns to the right
                // This is the centre of a right-turning last arc, r2 to the right of the goal
                // heading. The inner tangent uses (r1+r2) squared, so absSquared1 is negative when
                // the two circles overlap.
                double x1=toX+r2*Math.sin(toAngle), y1=toY-r2*Math.cos(toAngle)-r1, numerator1=r1+r2;
                double absSquared1=x1*x1+y1*y1-numerator1*numerator1;
                if (absSquared1<0) return null;
                double abs1=Math.sqrt(absSquared1);
                double alpha1=GeomUtil.reduceAngle(Math.PI/2+Math.atan2(y1, x1)-Math.atan2(abs1, numerator1));
                double delta1=GeomUtil.reduceAngle(toAngle-alpha1);
                double sin=Math.sin(alpha1), cos=Math.cos(alpha1);
                double x1part=r1*sin, y1part=r1-r1*cos;
                double x2part=x1part+abs1*cos, y2part=y1part+abs1*sin;
                // A negative tangent heading would need the left arc to run backwards, so it is
                // then marked as backward and as more than 180 degrees.
                turningArc=ArcTrajectory.createTrajectory(0, 0, 0, r1, alpha1<0, alpha1);
                if (turningArc!=null && alpha1<0) {
                    turningArc.driveBackward=true;
                    turningArc.setMoreThan180Degrees(true);
                }
                linePart1=LinearTrajectory.createTrajectory(x1part, y1part, x2part, y2part);
                arcOutward=ArcTrajectory.createTrajectory(x2part, y2part, x2part+r2*sin, y2part-r2*cos, delta1>-Math.PI, delta1);
                // The same rule applies to the right-turning last arc: a positive remaining turn
                // marks it backward and as more than 180 degrees.
                if (arcOutward!=null && delta1>0) {
                    arcOutward.driveBackward=true;
                    arcOutward.setMoreThan180Degrees(true);
                }
            } else if (alpha<0) { // first arc turns to the right
                double y1=toY+r2*Math.cos(toAngle)+r1, numerator1=r1+r2;
                double absSquared1=x0*x0+y1*y1-numerator1*numerator1;
                if (absSquared1<0) return null;
                double abs1=Math.sqrt(absSquared1);
                double alpha1=GeomUtil.reduceAngle(Math.atan2(x0, y1)-Math.atan2(abs1, numerator1));
                double delta1=GeomUtil.reduceAngle(toAngle+alpha1);
                double sin=Math.sin(alpha1), cos=Math.cos(alpha1);
                double x1part=r1*sin, y1part=-r1+r1*cos;
                double x2part=x1part+abs1*cos, y2part=y1part-abs1*sin;
                turningArc=ArcTrajectory.createTrajectory(0, 0, 0, -r1, true, -alpha1);
                if (turningArc!=null && alpha1<0) {
                    turningArc.driveBackward=true;
                    turningArc.setMoreThan180Degrees(true);
                }
                linePart1=LinearTrajectory.createTrajectory(x1part, y1part, x2part, y2part);
                arcOutward=ArcTrajectory.createTrajectory(x2part, y2part, x2part+r2*sin, y2part+r2*cos, delta1>Math.PI, delta1);
                if (arcOutward!=null && delta1<0) {
                    arcOutward.driveBackward=true;
                    arcOutward.setMoreThan180Degrees(true);
                }
            } else { // both arcs turn to the left
                double sin=Math.sin(alpha), cos=Math.cos(alpha);
                double x1part=r1*sin, y1part=r1-r1*cos;
                double x2part=x1part+abs0*cos, y2part=y1part+abs0*sin;
                turningArc=ArcTrajectory.createTrajectory(0, 0, 0, r1, false, alpha);
                if (turningArc!=null && alpha<0) {
                    turningArc.driveBackward=true;
                    turningArc.setMoreThan180Degrees(true);
                }
                linePart1=LinearTrajectory.createTrajectory(x1part, y1part, x2part, y2part);
                arcOutward=ArcTrajectory.createTrajectory(x2part, y2part, x2part-r2*sin, y2part+r2*cos, deltaToEnd>Math.PI, deltaToEnd);
            }
            if (turningArc!=null && Math.abs(turningArc.fromAngleDriving)>Math.PI/2) return null; // first arc would start backwards
            if (arcOutward!=null && Math.abs(GeomUtil.reduceAngle(arcOutward.toAngleDriving-toAngle))>Math.PI/2) return null; // last arc would end backwards
            return new Trajectory[]{turningArc, linePart1, arcOutward};
        } catch (IllegalArgumentException iae) {
            return null;
        }
    }
    
    /** rotates and moves all points in this sequence. The trajectory types do not change. */
    public void rotMove(double fromAngle, double sin, double cos, double addFromX, double addFromY) {
        double[][] rotMatrix=Matrix.rotationMatrix2D(sin, cos);
        for (Trajectory t:seq) {
            t.rotMove(fromAngle, rotMatrix, addFromX, addFromY);
        }
    }
    
    // ------------------------------------------------------------------------
    // Variation creator engine
    
    public static final int FLAGS_NO_BACKDRIVING=0;
    /**
     * FLAGS_NO_BACKDRIVING and FLAGS_ARCS_LESS_180_DEGREES are 0 and only name the absence of
     * these bits. Bits 0x01 and 0x02 choose the mode and bits from 0x04 up choose the types. A
     * variations value may contain types of only one group.
     */
    public static final int FLAGS_ALLOW_BACKDRIVING=0x01; // allow backward driving, used in computeAllVariations
    public static final int FLAGS_ARCS_LESS_180_DEGREES=0;
    public static final int FLAGS_ARCS_UPTO_360_DEGREES=0x02; // allow arcs of more than 180 deg, used in computeAllVariations; together with FLAGS_ALLOW_BACKDRIVING, up to 2^(number of arcs in sequence) variations are added
    
    public static final int FLAGS_TURN=0x04;
    public static final int FLAGS_CBOW=0x08;
    public static final int FLAGS_ALL_WITHOUT_TARGET_ANGLE=FLAGS_TURN | FLAGS_CBOW;
    public static final int FLAGS_1TURN=0x10;
    public static final int FLAGS_2TURNS=0x20;
    public static final int FLAGS_JBOW=0x40;
    public static final int FLAGS_JBOW2=0x80;
    public static final int FLAGS_SARCS=0x100;
    public static final int FLAGS_INTARCS=0x200;
    public static final int FLAGS_ALL_WITH_TARGET_ANGLE=FLAGS_1TURN | FLAGS_2TURNS | FLAGS_JBOW | FLAGS_JBOW2 | FLAGS_SARCS | FLAGS_INTARCS;
    
    /**
     * The TYPE_ values index typeStr, so both must stay in the same order.
     */
    public static final int TYPE_TURN=0, TYPE_CBOW=1, TYPE_1TURN=2, TYPE_2TURNS=3, TYPE_JBOW=4, TYPE_JBOW2=5, TYPE_SARCS=6, TYPE_INTARCS=7;
    public static final String[] typeStr=new String[]{"Turn", "C-Bow", "1-Turn", "2-Turns", "J-Bow", "J-Bow2", "S-Arcs", "Int-Arcs"};

    /** Computes all variations of the requested types for a "without target angle" movement request.
    * Variations violating the curve radius limits or the minimum part length are dropped, and,
    * if maxStretch>=1, also variations longer than maxStretch times the direct distance.
    @return The list of variations
    */
    public static ArrayList<MiniTrajectorySequence> computeAllVariations(double fromX, double fromY, double fromAngle, double toX, double toY, final int variations, double minCurveRadius, double maxCurveRadius, double minPartStraightLength, double maxStretch) {
        // Types with and without target angle are exclusive; passing none or mixing the two groups
        // throws.
        if ((variations & FLAGS_ALL_WITHOUT_TARGET_ANGLE)==0)
            throw new IllegalArgumentException("No single trajectory type 'without target angle' is passed (e.g. FLAGS_TURN, FLAGS_CBOW)");
        if ((variations & FLAGS_ALL_WITH_TARGET_ANGLE)>0)
            throw new IllegalArgumentException("A trajectory type 'with target angle' is passed (" +(variations & FLAGS_ALL_WITH_TARGET_ANGLE)+")");
        boolean backDrivingAllowed=(variations & FLAGS_ALLOW_BACKDRIVING)>0;
        boolean more180degAllowed=(variations & FLAGS_ARCS_UPTO_360_DEGREES)>0;
        // forwardOnly holds only when neither mode bit is set. With arcs over 180 degrees allowed,
        // backward candidates are still computed, since addAllVariations may replace a backward
        // arc by one of more than 180 degrees.
        boolean forwardOnly=!backDrivingAllowed && !more180degAllowed;

        debug("computeAllVariations WITHOUT TARGET ANGLE ("+Math.round(fromX)+","+Math.round(fromY)+","+Math.round(fromAngle*180/Math.PI)+","+Math.round(toX)+","+Math.round(toY));
        debug("allowBackDriving="+backDrivingAllowed+" upTo360deg="+more180degAllowed+" onlyForward="+forwardOnly);        
        ArrayList<MiniTrajectorySequence> result = new ArrayList<MiniTrajectorySequence>();
        if ((variations & FLAGS_TURN)>0) {
            debug("add variation TURN");
            // Each type has its own try, so an IllegalArgumentException from one type only drops
            // that type and the others are still tried.
            try {
                MiniTrajectorySequence t=computeTurn(fromX, fromY, fromAngle, toX, toY);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations TURN added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
               debug("TURN exc "+iae);
               System.out.println("Warning 'computeTurn': "+iae);
            }
            debug("-------------------------------------");
        }
        if ((variations & FLAGS_CBOW)>0) {
            debug("add variation CBOW");
            try {
                MiniTrajectorySequence t=computeCbow(fromX, fromY, fromAngle, toX, toY, forwardOnly);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations CBOW added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("CBOW exc "+iae);
               System.out.println("Warning 'computeCbow': "+iae);
            }
            debug("-------------------------------------");           
        }
        // Stretch filtering applies only for maxStretch>=1; a smaller value switches it off.
        if (maxStretch>=1) removeLargeStretches(result, maxStretch);        
        return result;
    }
    
    /** Computes all variations of the requested types for a "with target angle" movement request.
    * Variations violating the curve radius limits or the minimum part length are dropped, and,
    * if maxStretch>=1, also variations longer than maxStretch times the direct distance.
    * For Int-Arcs, every combination of the factors in intArcsF (each at least 1.0, times minCurveRadius)
    * is used for the radii of the first and the last arc.
    @return The list of variations
    */    
    public static ArrayList<MiniTrajectorySequence> computeAllVariations(double fromX, double fromY, double fromAngle, double toX, double toY, double finalAbsoluteAngle, final int variations, double minCurveRadius, double maxCurveRadius, double minPartStraightLength, double maxStretch, double[] intArcsF) {
        if ((variations & FLAGS_ALL_WITH_TARGET_ANGLE)==0)
            throw new IllegalArgumentException("No single trajectory type 'with target angle' is passed (e.g. FLAGS_1TURN, FLAGS_SARCS)");
        if ((variations & FLAGS_ALL_WITHOUT_TARGET_ANGLE)>0)
            throw new IllegalArgumentException("A trajectory type 'without target angle' is passed (" +(variations & FLAGS_ALL_WITHOUT_TARGET_ANGLE)+")");
        // At most 5 factors are accepted, so Int-Arcs computes at most 25 radius pairs.
        if ((variations & FLAGS_INTARCS)>0) {
            if (intArcsF==null)
                throw new IllegalArgumentException("The Int-Arcs type is required, but no intArcsFactors are passed");
            if (intArcsF.length==0)
                throw new IllegalArgumentException("Passed intArcsFactors has no elements");
            if (intArcsF.length>5)
                throw new IllegalArgumentException("Passed intArcsFactors has too many elements");
        }
        boolean backDrivingAllowed=(variations & FLAGS_ALLOW_BACKDRIVING)>0;
        boolean more180degAllowed=(variations & FLAGS_ARCS_UPTO_360_DEGREES)>0;
        boolean forwardOnly=!backDrivingAllowed && !more180degAllowed;

        debug("computeAllVariations WITH TARGET ANGLE ("+Math.round(fromX)+","+Math.round(fromY)+","+Math.round(fromAngle*180/Math.PI)+","+Math.round(toX)+","+Math.round(toY)+","+Math.round(finalAbsoluteAngle*180/Math.PI)+")");
        debug("allowBackDriving="+backDrivingAllowed+" upTo360deg="+more180degAllowed+" onlyForward="+forwardOnly);
        ArrayList<MiniTrajectorySequence> result = new ArrayList<MiniTrajectorySequence>();
        if ((variations & FLAGS_1TURN)>0) {
            debug("add variation 1TURN");
            try {
                MiniTrajectorySequence t1=compute1Turn(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle, forwardOnly);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t1, -1, -1);
                debug("variations 1TURN added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("1TURN exc "+iae);
               System.out.println("Warning 'compute1Turn': "+iae);
            }
            debug("-------------------------------------");
        }
        if ((variations & FLAGS_2TURNS)>0) {
            debug("add variation 2TURNS");
            try {
                MiniTrajectorySequence t=compute2Turns(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations 2TURNS added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("2TURNS exc "+iae);
               System.out.println("Warning 'compute2Turns': "+iae);
            }
        }
        if ((variations & FLAGS_JBOW)>0) {
            debug("add variation JBOW");
            try {
                MiniTrajectorySequence t=computeJbow(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle, forwardOnly);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations JBOW added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("JBOW exc "+iae);
               System.out.println("Warning 'computeJbow': "+iae);
            }
            debug("-------------------------------------");
        }
        if ((variations & FLAGS_JBOW2)>0) {
            debug("add variation JBOW2");
            try {
                MiniTrajectorySequence t=computeJbow2(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle, forwardOnly);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations JBOW2 added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("JBOW2 exc "+iae);
               System.out.println("Warning 'computeJbow2': "+iae);
            }
            debug("-------------------------------------");
        }
        if ((variations & FLAGS_SARCS)>0) {
            debug("add variation SARCS");
            try {
                MiniTrajectorySequence t=computeSarcs(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle, forwardOnly);
                addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, -1, -1);
                debug("variations SARCS added (now "+result.size()+" variations total)");
            } catch (IllegalArgumentException iae) {
                debug("SARCS exc "+iae);
               System.out.println("Warning 'computeSarcs': "+iae);
            }
            debug("-------------------------------------");
        }
        if ((variations & FLAGS_INTARCS)>0) {
            debug("add variation INTARCS");
            for (int r1index=0; r1index<intArcsF.length; r1index++) {
                double r1factor=intArcsF[r1index];
                // This exception is thrown outside the per-call try, so it leaves the method and
                // the variations collected so far are not returned.
                if (r1factor<1) throw new IllegalArgumentException("Passed intArcsFactors has factor "+r1factor+" that is less than 1.0, which results in a curve radius smaller than the minimum curve radius");
                double r1=r1factor*minCurveRadius;
                for (int r2index=0; r2index<intArcsF.length; r2index++) {
                    double r2factor=intArcsF[r2index];
                    debug("INTARCS variation r1factor="+r1factor+" r2factor="+r2factor);
                    double r2=r2factor*minCurveRadius;
                    try {
                        MiniTrajectorySequence t=computeIntarcs(fromX, fromY, fromAngle, toX, toY, finalAbsoluteAngle, r1, r2);
                        // The factor indices, not the radii, are stored in r1Index and r2Index of
                        // every variation added.
                        addAllVariations(result, backDrivingAllowed, more180degAllowed, minCurveRadius, maxCurveRadius, minPartStraightLength, t, r1index, r2index);
                        debug("variations INTARCS r1factor="+r1factor+" r2factor="+r2factor+" added (now "+result.size()+" variations total)");
                    } catch (IllegalArgumentException iae) {
                        debug("INTARCS exc "+iae);
                       System.out.println("Warning 'computeIntarcs': "+iae);
                    }
                    debug("-------------------------------------");
                }
            }
            
        }
        if (maxStretch>=1) removeLargeStretches(result, maxStretch);        
        return result;        
    }

    private static void removeLargeStretches(ArrayList<MiniTrajectorySequence> variationsList, double maxStretch) {
        debug("removeLargeStretches ("+variationsList.size()+" variations)");
        // The loop runs from the end so that removing an entry does not shift the entries still to
        // be checked.
        for (int k=variationsList.size()-1; k>=0; k--) {
            TrajectorySequence tempVar = variationsList.get(k);
            double totalLength=tempVar.length();
            Trajectory first=tempVar.first();
            Trajectory last=tempVar.last();
            // The direct distance runs from the first part's start to the last part's end.
            double directLength=Math.hypot(last.toX-first.fromX, last.toY-first.fromY);
            // LOS = direct (line of sight) distance from start to goal
            debug("check #"+k+": "+tempVar.typeDescription()+" LOS="+Math.round(directLength)+" len="+Math.round(totalLength));
            // With start and goal at the same point, only sequences of zero length are kept, e.g.
            // a pure turn in place, and the ratio is not computed.
            if (directLength<1e-10) {
                if (!(totalLength<1e-10)) {
                    debug("remove #"+k+"(LOS ca. 0, len>0");
                    variationsList.remove(k);
                }
            } else {
                // Example: direct distance 100 and length 150 give 1.5, which is removed for
                // maxStretch 1.4 and kept for 2.
                double ratio=totalLength/directLength; // stretchFactor
                if (ratio>maxStretch) {
                    debug("remove #"+k+" ratio>maxStretch: "+ratio+">"+maxStretch);
                    variationsList.remove(k);
                } else
                    debug("NO REMOVE");
            }
        }
        debug("removeLargeStretches finished ("+variationsList.size()+" variations)");
    }    

    /**
     * Adds the sequence, or its variations, only if every arc radius lies within [minCurveRadius,
     * maxCurveRadius] and every arc and line is at least minPartStraightLength long; turns in
     * place are not length-checked. A null sequence, meaning no such path exists, adds nothing.
     */
    private static void addAllVariations(ArrayList<MiniTrajectorySequence> result, final boolean backDrivingAllowed, final boolean more180degAllowed, double minCurveRadius, double maxCurveRadius, double minPartStraightLength, MiniTrajectorySequence tempMiniTrajectorySequence, int r1Index, int r2Index) {
        if (tempMiniTrajectorySequence==null) {
            debug("addAllVariations() - nothing to add");
            return;
        }
        tempMiniTrajectorySequence.r1Index=r1Index;
        tempMiniTrajectorySequence.r2Index=r2Index;
        debug("addAllVariations ("+tempMiniTrajectorySequence.typeDescription()+"), currently "+result.size()+" variations");
        int arcCount=0;
        for (int k=0;k<tempMiniTrajectorySequence.size();k++) {
            Trajectory t=tempMiniTrajectorySequence.get(k);
            if (t instanceof ArcTrajectory) {
                arcCount++;
                if (((ArcTrajectory)t).curveRadius<minCurveRadius) {
                    debug("min curve undershot by trajectory part#"+k);
                    return;
                }
                if (((ArcTrajectory)t).curveRadius>maxCurveRadius) {
                    debug("max curve exceeded by trajectory part#"+k);
                    return;
                }
                if (t.length<minPartStraightLength) {
                    debug("min driving length undershot by trajectory part#"+k);
                    return;
                }
            } else {
                if (t instanceof LinearTrajectory) {
                    if (t.length<minPartStraightLength) {
                        debug("min driving length undershot by trajectory part#"+k);
                        return;
                    }
                }
            }
        }
        // Without arcs over 180 degrees, the sequence is added unchanged unless one of its arcs
        // already carries that flag. Backward parts stay as computed.
        if (!more180degAllowed) {
            debug("case: NOT more than 180 degrees");
            for (int k=0;k<tempMiniTrajectorySequence.size();k++) {
                Trajectory t=tempMiniTrajectorySequence.get(k);
                if (t instanceof ArcTrajectory &&((ArcTrajectory)t).moreThan180Degrees) {    
                    debug("more than 180 degrees by trajectory part#"+k);
                    return;
                }
            }
            result.add(tempMiniTrajectorySequence);
            debug("single sequence added (all conditions were checked before)");
            debug("added:-------------\r\n"+tempMiniTrajectorySequence.dumpStr()+"-------------------");
        } else if (!backDrivingAllowed) {
            debug("case: ALLOW more than 180 degrees, NO backdriving");
            // In this mode the input sequence itself is changed: each backward arc is flagged as
            // more than 180 degrees, while a backward line or turn drops the whole sequence.
            for (int k=0;k<tempMiniTrajectorySequence.size();k++) {
                Trajectory t=tempMiniTrajectorySequence.get(k);
                if (t instanceof ArcTrajectory) {
                    if (t.driveBackward) { // if the arc required backward movement,
                        debug("backdriving of trajectory part#"+k+", replaced by more than 180 degrees arc");
                        ((ArcTrajectory)t).setMoreThan180Degrees(true);
                    }
                } else if (t.driveBackward) {
                    debug("backdriving required by trajectory part#"+k+", but not allowed");
                    return;
                }
            }
            result.add(tempMiniTrajectorySequence);
            debug("single sequence added (either no had backdriving, or all backdriving could be replaced by more than 180 degree arcs)");
            debug("added:-------------\r\n"+tempMiniTrajectorySequence.dumpStr()+"-------------------");
        } else {
            debug("case: ALLOW more than 180 degrees, ALLOW backdriving, permutate variations (backdriving vs. more than 180)");
            if (arcCount==0)
               debug("NOTE: no arcs in the sequence, thus only 1 variation possible");
            // There is one variation per subset of arcs, with bit i of k flagging arc i as more
            // than 180 degrees. Example: with two arcs k runs 0..3, and k=2 (binary 10) flags only
            // the second arc. The input sequence itself is not added.
            for (int k=0;k<1<<arcCount;k++) {
                debug("variation "+k);
                int arcNumber=0; // index of the current arc, selects the bit of k
                // The type-only constructor does not renumber parts, so the copies keep the part
                // numbers of the input.
                MiniTrajectorySequence variation = new MiniTrajectorySequence(tempMiniTrajectorySequence.type);
                for (int t1=0;t1<tempMiniTrajectorySequence.size();t1++) {
                    Trajectory t=tempMiniTrajectorySequence.get(t1);
                    if (t instanceof ArcTrajectory) {
                        // Each variation gets new ArcTrajectory objects, so flagging an arc in one
                        // variation leaves the others untouched. Non-arc parts are the same
                        // objects in every variation.
                        ArcTrajectory temp=new ArcTrajectory((ArcTrajectory)t);
                        debug("trajectory part#"+t1+" (arc#"+arcNumber+"): "+(((1<<arcNumber) & k)>0 ? "MORE" : "LESS")+" than 180 degrees");
                        if (((1<<arcNumber) & k)>0) temp.setMoreThan180Degrees(true);
                        arcNumber++;
                        variation.add(temp);
                    } else {
                        variation.add(t);
                    }
                }
                variation.r1Index=r1Index;
                variation.r2Index=r2Index;
                result.add(variation);
                debug("added:-------------\r\n"+tempMiniTrajectorySequence.dumpStr()+"-------------------");
            }
            debug((1<<arcCount)+" sequences added");
        }
    }   
}
