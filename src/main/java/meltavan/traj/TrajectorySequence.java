package meltavan.traj;

import java.util.ArrayList;

import belterel.util.GeomUtil;

/**
 * A sequence of connected trajectory segments.
 */
public class TrajectorySequence {

    /**
     * Tolerances for joining segments in add(): the position gap in coordinate units and the angle
     * gap in radians.
     */
    static protected final double MAX_POS_DELTA = 1.e-4;
    static protected final double MAX_ANGLE_DELTA = 1.e-5; // [rad]
    // list of trajectory segments
    protected ArrayList<Trajectory> seq = new ArrayList<Trajectory>();
    /** If true, use System.out for verbose debug message output */
    public static boolean debug = false;

    public static void debug(String s) {
        if (debug) {
            System.out.println(s);
        }
    }

    public TrajectorySequence() {
    }

    public TrajectorySequence(Trajectory t) {
        add(t);
    }

    public TrajectorySequence(Trajectory t1, Trajectory t2) {
        add(t1);
        add(t2);
    }

    public TrajectorySequence(Trajectory t1, Trajectory t2, Trajectory t3) {
        add(t1);
        add(t2);
        add(t3);
    }

    /**
     * Returns a description of the trajectory sequence type.
     *
     * @return The string.
     */
    public String typeDescription() {
        if (seq.size() == 0) {
            return "empty sequence";
        } else if (seq.size() == 1) {
            return seq.get(0).typeDescription();
        } else {
            // Only the first and last segments are described, not the ones in between.
            return seq.get(0).typeDescription() + ".." + seq.get(seq.size() - 1).typeDescription();
        }
    }

    /**
     * Returns a multi line string with a dump of all trajectories in the
     * sequence, one line per trajectory, prefixed by its index.
     *
     * @return The string.
     */
    public String dumpStr() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < seq.size(); i++) {
            sb.append(i + ": ");
            sb.append(seq.get(i).dumpStr());
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Paints the sequence.
     */
    public void paint(int r, int g, int b, int alpha) {
        for (Trajectory t : seq) {
            t.paint(r, g, b, alpha);
        }
    }

    /**
     * Adds all elements from another trajectory sequence to this one.
     *
     * @param s The other trajectory sequence.
     */
    public void add(TrajectorySequence s) {
        // Each element goes through the same checks. If one throws, the elements before it stay
        // added.
        for (int i = 0; i < s.size(); i++) {
            add(s.get(i));
        }
    }

    /**
     * Adds a trajectory element.
     *
     * @param t The trajectory element.
     */
    public void add(Trajectory t) {
        // Null is ignored because the factories return null for degenerate segments.
        if (t == null) {
            return;
        }

        if (seq.size() > 0) {
            // check from position and from angle in degree
            Trajectory to = seq.get(seq.size() - 1);
            // Each segment must start where the previous one ended.
            if (Math.hypot(t.fromX - to.toX, t.fromY - to.toY) > MAX_POS_DELTA) {
                throw new IllegalArgumentException("'from' position of new and 'to' position of last differ too much");
            } else if (Math.abs(GeomUtil.reduceAngle(t.fromAngleDriving - to.toAngleDriving)) > MAX_ANGLE_DELTA &&
                    Math.abs(GeomUtil.reduceAngle(t.fromAngleDriving - to.toAngleDriving - Math.PI)) > MAX_ANGLE_DELTA) {
                throw new IllegalArgumentException("'from' angle of new and 'to' driving angle of last differ too much (" + 
                                to.toAngleDriving * 180 / Math.PI + "->" + t.fromAngleDriving * 180 / Math.PI + ")");
            } else if (Math.abs(GeomUtil.reduceAngle(t.getFromAngleViewing() - to.getToAngleViewing())) > MAX_ANGLE_DELTA) {
                throw new IllegalArgumentException("'from' angle of new and 'to' viewing angle of last differ too much (" + 
                    to.getToAngleViewing() * 180 / Math.PI + "->" + t.getFromAngleViewing() * 180 / Math.PI + ")");
            }
        }

        // Consecutive in-place turns are merged into one. If they cancel out, join returns null:
        // the previous turn is removed and the new one is not added.
        if (t instanceof TurnInPlaceTrajectory &&
                seq.size() > 0 && seq.get(seq.size() - 1) instanceof TurnInPlaceTrajectory) {
            TurnInPlaceTrajectory joined =
                    TurnInPlaceTrajectory.join((TurnInPlaceTrajectory) seq.get(seq.size() - 1), (TurnInPlaceTrajectory) t);
            if (joined != null) {
                seq.set(seq.size() - 1, joined);
            } else {
                seq.remove(seq.size() - 1);
            }
        } else {
            seq.add(t);
        }
    }

    /**
     * Returns the size of the element list.
     *
     * @return The size.
     */
    public int size() {
        return seq.size();
    }

    /**
     * Returns the list element at the given index. Ascending order, newest paths
     * last.
     *
     * @param idx The index, must be below size().
     * @return The Trajectory.
     */
    public Trajectory get(int idx) {
        return seq.get(idx);
    }

    /**
     * Returns the first list element. Ascending order, newest paths last.
     *
     * @return The Trajectory or null, if no elements are available.
     */
    public Trajectory first() {
        if (seq.size() == 0) {
            return null;
        }
        return seq.get(0);
    }

    /**
     * Returns the last list element. Ascending order, newest paths last.
     *
     * @return The Trajectory or null, if no elements are available.
     */
    public Trajectory last() {
        if (seq.size() == 0) {
            return null;
        }
        return seq.get(seq.size() - 1);
    }

    /**
     * Returns and removes the first list element.Ascending order, newest paths last.
     *
     * @return The Trajectory or null, if no elements are available.
     */
    public Trajectory pollFirst() {
        if (seq.size() == 0) {
            return null;
        }
        Trajectory t = seq.get(0);
        // Removing index 0 shifts every remaining element.
        seq.remove(0);
        return t;
    }

    /**
     * Returns the sequence length.
     *
     * @return The length.
     */
    public double length() {
        double sum = 0;
        for (int i = 0; i < size(); i++) {
            Trajectory t = get(i);
            sum += t.length;
        }
        return sum;
    }

    /**
     * Returns the length of the segments driven backward.
     *
     * @return The length.
     */
    public double lengthBackward() {
        double sum = 0;
        for (int i = 0; i < size(); i++) {
            Trajectory t = get(i);
            if (t.driveBackward) {
                sum += t.length;
            }
        }
        return sum;
    }

    /**
     * Returns the number of linear paths, arc paths and turn in place
     * paths.
     *
     * @return An array {linear, arc, turnInPlace}
     */
    public int[] cntTypes() {
        // The counts are in the order {linear, arc, turnInPlace}. Other subclasses are not
        // counted.
        int[] counts = {0, 0, 0};
        for (int i = 0; i < size(); i++) {
            Trajectory t = get(i);
            if (t instanceof LinearTrajectory) {
                counts[0]++;
            } else if (t instanceof ArcTrajectory) {
                counts[1]++;
            } else  if (t instanceof TurnInPlaceTrajectory) {
                counts[2]++;
            }
        }
        return counts;
    }

    /**
     * Returns the sum of all abs(delta) angles for turn in place trajectories.
     *
     * @return The sum.
     */
    public double sumTurnInPlaceDeltaAngles() {
        double sum = 0;
        for (int i = 0; i < size(); i++) {
            Trajectory t = get(i);
            if (t instanceof TurnInPlaceTrajectory) {
                // Absolute values, so left and right turns add up instead of cancelling.
                double deltaAngle = Math.abs(((TurnInPlaceTrajectory) t).turnDeltaAngle);
                sum += deltaAngle;
            }

        }
        return sum;
    }

}
