package meltavan.traj;

import belterel.util.GeomUtil;
import belterel.util.Matrix;

/**
 * A Trajectory is a recipe to move the robot. Currently it can hold one of the following segment types: LinearTrajectory (moves a linear segment),
 * ArcTrajectory (moves on an arc segment) or TurnInPlaceTrajectory (turns the robot in place).
 */
public abstract class Trajectory {

    /** Position and viewing angle (=driving angle, if driveBackward is false), at start of the trajectory */
    public double fromX, fromY, fromAngleDriving;
    /** Position and viewing angle (=driving angle, if driveBackward is false), at end of the trajectory */
    public double toX, toY, toAngleDriving;
    /** Length of the trajectory */
    public double length;
    /** If true, drives backward, otherwise forward */
    public boolean driveBackward = false;
    /** Description for the type of trajectory. Used for debugging/display only. */
    protected int type = -1;
    /** Description for which part of the trajectory group it is. Used for debugging/display only. */
    protected int part = -1;

    /**
     * Returns a string with a one-line dump of the trajectory.
     *
     * @return The string.
     */
    public abstract String dumpStr();

    /**
     * Returns a description of the trajectory type and part in a trajectory group.
     *
     * @return The string.
     */
    public String typeDescription() {
        // -1 means unset. Indices into MiniTrajectorySequence.typeStr print their name, and any
        // other value prints as a number.
        if (type == -1) {
            return "unknown";
        } else if (type >= 0 && type < MiniTrajectorySequence.typeStr.length) {
            return MiniTrajectorySequence.typeStr[type] + " part " + part;
        } else {
            return "type#" + type + " part " + part;
        }
    }

    /**
     * Rotates and moves all coordinates in the trajectory
     *
     * @param angle Angle to add to the angle values
     * @param matrix 2x2 rotation matrix
     * @param xAdd X value to add to all coordinates after rotation
     * @param yAdd Y value to add to all coordinates after rotation
     */
    public void rotMove(double angle, double matrix[][], double xAdd, double yAdd) {
        // The point is rotated first, then shifted. The matrix is expected to rotate by the same
        // 'angle' that is added to the driving angles, which are not reduced afterwards.
        double[] e = Matrix.multiply(matrix, new double[]{fromX, fromY});
        fromX = e[0] + xAdd;
        fromY = e[1] + yAdd;
        e = Matrix.multiply(matrix, new double[]{toX, toY});
        toX = e[0] + xAdd;
        toY = e[1] + yAdd;
        fromAngleDriving += angle;
        toAngleDriving += angle;
    }

    /**
     * Mirrors the x component of all coordinates
     *
     */
    public void flipXsign() {
        fromX = -fromX;
        // Mirroring x turns a direction a into π - a. Example: 30° becomes 150°.
        fromAngleDriving = GeomUtil.reduceAngle((Math.PI) - fromAngleDriving);
        toX = -toX;
        toAngleDriving = GeomUtil.reduceAngle((Math.PI) - toAngleDriving);
    }

    /**
     * Mirrors the y component of all coordinates
     *
     */
    public void flipYsign() {
        fromY = -fromY;
        // Mirroring y negates directions. Example: 30° becomes -30°.
        fromAngleDriving = -fromAngleDriving;
        toY = -toY;
        toAngleDriving = -toAngleDriving;
    }

    /**
     * Returns the angle at which the robot "looks" at the start of the trajectory,
     * i.e. if it is backbward, turned by 180 degrees.
     *
     * @return The angle.
     */
    public double getFromAngleViewing() {
        // When driving backward, the robot faces opposite to its driving direction.
        return (driveBackward ? GeomUtil.reduceAngle(Math.PI+fromAngleDriving) : fromAngleDriving);
    }

    /**
     * Returns the angle at which the robot "looks" at the end of the trajectory,
     * i.e. if it is backbward, turned by 180 degrees.
     *
     * @return The angle.
     */
    public double getToAngleViewing() {
        return (driveBackward ? GeomUtil.reduceAngle(Math.PI+toAngleDriving) : toAngleDriving);
    }

    /**
     * Returns the MSS motion server socket commands that can be sent to execute this trajectory.
     *
     * @return The string, maybe null
     */
    public abstract String getMSSCommand();

    /**
     * Paints the trajectory.
     */
    public abstract void paint(int r, int g, int b, int alpha);
}
