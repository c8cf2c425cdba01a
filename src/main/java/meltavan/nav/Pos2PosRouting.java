package meltavan.nav;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import belterel.Robot;
import belterel.util.DoubleArrayList;
import belterel.util.GeomUtil;
import belterel.util.IntPairArrayList;
import belterel.util.Matrix;

import meltavan.nav.debug.debugFrame;
import meltavan.traj.ArcTrajectory;
import meltavan.traj.LinearTrajectory;
import meltavan.traj.MiniTrajectorySequence;
import meltavan.traj.Trajectory;
import meltavan.traj.TrajectorySequence;
import meltavan.traj.TurnInPlaceTrajectory;

/**
 * A class for finding a route between two points and optimal trajectories along a given route of points
 * 
 * Provides methods for
 * - using the Grid_Astar class for finding a route from a start point to a target point
 * - finding the optimal trajectory between two points regarding a given start angle and target angle
 * - finding the optimal trajectory along a list of route points regarding
 *   - a given start angle and target angle
 *   - angle variations at the intermediate route positions, depending on the previous and next route position
 *   
 * Finding the optimal trajectory is done by iterating through possible angles for each route position (see flags) and 
 * computing variations of trajectory sequences (see MiniTrajectorySequence) that are free of collisions with the grid map.
 * Final choice of a 'best' variation is done by computing costs:
 * <ul>
 *   <li>length of the trajectories, optionally multiplied by the additional cost factor near obstacles</li>
 *   <li><code>arcsCostMultiplier</code> for variations with two arcs</li>
 *   <li><code>backwardBase</code> and <code>backwardFactor</code>: Higher costs for backward driving</li>
 *   <li><code>turnInPlaceBase</code> and <code>turnInPlaceFactor</code>: Higher costs for turn-in-place turns</li>
 * </ul>
 * Further obstacles can be added after construction (see <code>addObstacle()</code>).
 * The computed route is available as a list of <code>double[2]</code> points in world coordinates via <code>getRoute()</code>.
 */
public class Pos2PosRouting
{
	private int astar_flags = 0;
	private Grid_Astar gridAstar = null;
	private double obstacleBuffer;
	private double additionalCostsBuffer;
	private double cellSize;
	
/* =========================================================================================================================================================== */
/* == ROUTE ================================================================================================================================================== */
/* =========================================================================================================================================================== */
	// - stored after computation from the gridAstar object
	// - entries/positions are in world coordinates
	private double[][] route = null;	
	
/* =========================================================================================================================================================== */
/* == MAP TRANSFORMATION ===================================================================================================================================== */
/* =========================================================================================================================================================== */
	// needed for mapping between world and grid and for dynamically added obstacles:
	// the map is rotated until start and end point have the same y, then translated onto the grid
	private double rotalpha = 0; // rotation angle of the map (=0: no rotation)
	private double sinrotalpha = 0;
	private double cosrotalpha = 0;
	private double[][] rotation = null;
	private double[] translation = null;
	private double[][] rotationReverse = null;
	private double[] translationReverse = null;
	
/* =========================================================================================================================================================== */
/* == Flags for trajectory planning ========================================================================================================================== */
/* =========================================================================================================================================================== */
	// Angle candidates at the intermediate route positions
	/** Angle candidate: direction to the next route position */
	public final static int FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_NEXT = 1;
	/** Angle candidate: direction from the previous route position */
	public final static int FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_PREVIOUS = 2;
	/** Angle candidate: mean of the directions from the previous and to the next route position */
	public final static int FLAGS_TRAJ_PLANNING_ANGLE_MEAN = 4;
	/** Angle candidates: mean angle +-30° */
	public final static int FLAGS_TRAJ_PLANNING_ANGLE_MEAN_PM30 = 8;
	/** All angle candidates */
	public final static int FLAGS_TRAJ_PLANNING_ANGLE_ALL = FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_NEXT | FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_PREVIOUS | FLAGS_TRAJ_PLANNING_ANGLE_MEAN | FLAGS_TRAJ_PLANNING_ANGLE_MEAN_PM30;
	// Algorithms
	/** A greedy algorithm is used to obtain the most suited angle for each route position, from the start to the target */
	public final static int FLAGS_TRAJ_PLANNING_ALGO_GREEDY = 0x10;
	/** 
	 * A greedy algorithm is used to obtain the most suited angle for each route position.
	 * The edges of the route are processed from the shortest to the longest one.
	 */
	public final static int FLAGS_TRAJ_PLANNING_ALGO_GREEDY_SMALLEST_FIRST = 0x20;
	/**
	 * The optimum is computed by the Viterbi algorithm.<br>
	 * The algorithm provides the best of all possible angle combinations for ALL route positions.<br>
	 * 'Best' is in terms of computed costs considering turn-in-place costs, driving backward costs etc.
	 */
	public final static int FLAGS_TRAJ_PLANNING_ALGO_VITERBI = 0x30;
	/**
	 * Covers bits 0x10 and 0x20. VITERBI equals GREEDY | GREEDY_SMALLEST_FIRST, so the algorithm
	 * is chosen by comparing the masked value for equality, and setting both greedy flags selects
	 * Viterbi.
	 */
	private final static int FLAGS_TRAJ_PLANNING_ALGO_MASK = 0x30;

	
/* =========================================================================================================================================================== */
/* == CONSTRUCTOR ============================================================================================================================================ */
/* =========================================================================================================================================================== */
	/**
	 * Creates a grid map of the given obstacles and computes a route from one point to another with A*.
	 *  
	 * Construction of an object of this class does the following:
	 * - Rotate all coordinates so that start and target point have the same y coordinate
	 * - Find a rectangle enveloping start, target and all obstacles, enlarged by a buffer
	 * - Translate the map so that the start point lies on the grid
	 * - Create a <code>Grid_Astar</code> object and set all obstacles as circular obstacles
	 * - Navigate with A* and store the route in world coordinates (see <code>getRoute()</code>)
	 * 
	 * @param obstacles - x,y-coordinates of obstacles as <code>double</code> values in a <code>double[n][2]</code> field 
	 * (in world coordinates)
	 * @param obstacleBuffer - a <code>>= 0</code> buffer around obstacles that must not be entered
	 * @param additionalCostsBuffer - a buffer around obstacles with additional costs for A*. Must be greater than 
	 * <code>obstacleBuffer</code>; if the value is negative, no additional costs area is set.
	 * @param cellSize grid cell size (> 0) in world units
	 * @param astar_flags FLAGS for AStar (see Grid_Astar class)
	 * @param costsBase base value for additional costs (see <code>setAdditionalCostsBase()</code>)
	 * @param navigateLimit limit passed to <code>Grid_Astar.navigate()</code>
	 * @param startX - x coordinate of the start point of the route
	 * @param startY - y coordinate "
	 * @param targetX - x coordinate of the target position
	 * @param targetY - y coordinate "
	 */
	public Pos2PosRouting(	double[][] obstacles, 
							double obstacleBuffer, 
							double additionalCostsBuffer, 
							double cellSize,
							int astar_flags,
							double costsBase,
							double navigateLimit,
							double startX, 
							double startY, 
							double targetX, 
							double targetY )
	{	
		if (cellSize<=0)
			throw new IllegalArgumentException("cellSize must be greater than 0, but is "+cellSize);
		if (obstacleBuffer<0)
			throw new IllegalArgumentException("obstacleBuffer must be not less than 0, but is "+obstacleBuffer);
		// A negative additionalCostsBuffer switches the additional costs area off and skips this
		// check.
		if ( additionalCostsBuffer>=0 && (additionalCostsBuffer<=obstacleBuffer) )
			throw new IllegalArgumentException("additionalCostsBuffer must be greater than obstacleBuffer, but "+additionalCostsBuffer+"<="+obstacleBuffer);
		
		this.obstacleBuffer = obstacleBuffer;
		this.additionalCostsBuffer = additionalCostsBuffer;
		this.cellSize = cellSize;
		this.astar_flags = astar_flags;
		
		// rotate map until target and start point have the same y coordinate
		rotalpha = -Math.atan2(targetY-startY, targetX-startX);
	    sinrotalpha = Math.sin(rotalpha);
	    cosrotalpha = Math.cos(rotalpha);
	    rotation = Matrix.rotationMatrix2D( sinrotalpha, cosrotalpha );
	    // Negating the sine gives the rotation by -rotalpha, which turns grid-aligned coordinates
	    // back into world coordinates. The route conversion and mapGridToWorldPos depend on this
	    // pairing with the forward rotation.
	    rotationReverse = Matrix.rotationMatrix2D( -sinrotalpha, cosrotalpha ); // reverse rotation
	    // for translation, rotate start and target point and find the max-min of the rotated start/target point and obstacle coordinates
		double[] startRot = Matrix.multiply(rotation, new double[]{startX,startY});
		double[] targetRot = Matrix.multiply(rotation, new double[]{targetX,targetY});
		
		double minx = Math.min(startRot[0], targetRot[0]);
		double miny = Math.min(startRot[1], targetRot[1]);
		double maxx = Math.max(startRot[0], targetRot[0]);
		double maxy = Math.max(startRot[1], targetRot[1]);
		// ... rotate obstacles and extend the rectangle
		double[][] contourRot = new double[obstacles.length][];
		for (int i=0; i<obstacles.length;i++)
		{
			// Obstacles are rotated with the same matrix as start and target, so all of them share
			// one frame before the bounding rectangle is taken.
			contourRot[i] = Matrix.multiply(rotation, obstacles[i]);
			minx = Math.min(minx, contourRot[i][0]); maxx = Math.max(maxx, contourRot[i][0]);
			miny = Math.min(miny, contourRot[i][1]); maxy = Math.max(maxy, contourRot[i][1]);
		}
		// enlarge the map by max(2.5x obstacleBuffer, obstacleBuffer+1.5x addCostsBuffer)
		double extraSize = Math.max(2.5*obstacleBuffer, obstacleBuffer+1.5*additionalCostsBuffer);
		minx -= extraSize;
		miny -= extraSize;
		maxx += extraSize;
		maxy += extraSize;
		
	    // translate the map by cellSize multiples, so that the rotated start point lies on the grid
		double mapMinX = startRot[0]-cellSize*Math.ceil((startRot[0]-minx)/cellSize);
		double mapMinY = startRot[1]-cellSize*Math.ceil((startRot[1]-miny)/cellSize);
		translation = new double[]{ -mapMinX, -mapMinY };
		translationReverse = new double[]{ mapMinX, mapMinY };
		Matrix.addAssign(startRot, translation);
		Matrix.addAssign(targetRot, translation);
		for (int i=0; i<obstacles.length;i++)
		{
			Matrix.addAssign(contourRot[i], translation);
		}
			
		// create a Grid_Astar object with appropriate size
		int gridSizeX = (int)Math.ceil((maxx-mapMinX)/cellSize);
		int gridSizeY = (int)Math.ceil((maxy-mapMinY)/cellSize);
		gridAstar = new Grid_Astar(gridSizeX, gridSizeY);
		// set up the gridAstar object: additional costs base and circular obstacles
		gridAstar.setAdditionalCostsBase(costsBase);
		for( int i=0; i < obstacles.length; i++ ){
			if (additionalCostsBuffer<0)
				// map busy, no additional costs area
				gridAstar.setCircularObstacle(contourRot[i][0]/cellSize, contourRot[i][1]/cellSize, obstacleBuffer/cellSize, false);
			else
				// map busy (obstacleBuffer), additional costs area
				gridAstar.setCircularObstacle(contourRot[i][0]/cellSize, contourRot[i][1]/cellSize, obstacleBuffer/cellSize, additionalCostsBuffer/cellSize, false);
		}
		
		// After the shift the start coordinates are whole multiples of cellSize, so rounding is
		// exact for the start. The target is rounded to the nearest cell.
		int[][] grid = gridAstar.navigate(	(int)Math.round(startRot[0]/cellSize), 
											(int)Math.round(startRot[1]/cellSize), 
											(int)Math.round(targetRot[0]/cellSize), 
											(int)Math.round(targetRot[1]/cellSize), 
											astar_flags,													
											navigateLimit);
		// Without a path, route stays null and getRoute() returns null. The grid and the
		// transformation are already set up, so addObstacle and the mapping methods still work.
		if (grid==null) return;
		// create route as double[][] from the grid points, mapped back to world coordinates
		int lenroute = grid.length;
		// If start and target fall in the same cell, the grid route has one point. Growing the
		// array keeps at least two points: grid[0] is converted and the target fills the second
		// slot.
		if (lenroute==1) lenroute++; // a single grid point gets the target as second point
		route = new double[lenroute][];
		// The last grid point is never converted. Its slot is overwritten with the exact target,
		// which may lie off the grid nodes because only the start is aligned.
		for (int ii=0; ii<route.length-1; ii++)
			route[ii] = Matrix.multiply(rotationReverse, 
					Matrix.add(new double[]{grid[ii][0]*cellSize, grid[ii][1]*cellSize}, translationReverse));
		// the last route point is the exact target position in world coordinates
		route[route.length-1] = new double[]{ targetX, targetY };

	}
	
	/**
	 * Adds an additional obstacle to the map
	 */
	public void addObstacle(double px, double py)
	{
		// Uses the same rotation and shift as the constructor, so the new obstacle lands in the
		// same grid frame. The stored route is not recomputed.
		double[] dd = Matrix.multiply(rotation, new double[]{px,py});
		Matrix.addAssign(dd, translation);
		
		// Same rule as in the constructor: a negative additionalCostsBuffer means no additional
		// costs area, and both buffers match those of the initial obstacles.
		if (additionalCostsBuffer<0)
			gridAstar.setCircularObstacle(dd[0]/cellSize, dd[1]/cellSize, obstacleBuffer/cellSize, false);
		else // obstacle with additional costs area
			gridAstar.setCircularObstacle(dd[0]/cellSize, dd[1]/cellSize, obstacleBuffer/cellSize, additionalCostsBuffer/cellSize, false);
	}
	
	/**
	 * Gets the computed route 
	 * @return double[n][2] with [i]=(x,y) route points in world coordinates where [last] is the target point,
	 * or null if no route was found 
	 */ 
	public double[][] getRoute()
	{
		return route;
	}
	
	/**
	 * Visualize the full computed route with arrows if available
	 */
	public void paintRoute(int r, int g, int b, int a)
	{
		if (route==null) return;
		// Draws one arrow per route edge, from each point to the next.
		for (int i=0; i<route.length-1; i++)
			Robot.debugPainter.drawArrow(route[i][0], route[i][1], route[i+1][0], route[i+1][1], 20, r,g,b,a);
	}
	
/* =========================================================================================================================================================== */
/* == TRANSLATION OF WORLD TO GRID AND BACK ================================================================================================================== */
/* =========================================================================================================================================================== */
	
	/**
	 * Maps a world position (x,y) to the according grid position
	 * @param x world coordinate
	 * @param y world coordinate
	 * @return the according grid Position as <code>double[2]</code> 
	 */
	public double[] mapWorldPosToGrid(double x, double y)
	{
		double[] rot = Matrix.multiply(rotation, new double[]{x,y});
 		Matrix.addAssign(rot, translation);
 		// The result is in fractional grid units and is not rounded to a cell.
 		return new double[]{ rot[0]/cellSize, rot[1]/cellSize };
	}

	/**
	 * Maps an array of world positions to the according grid positions
	 * @param p a <code>double[k][2]</code> array of x,y world positions
	 * @return the according grid positions
	 */
	public double[][] mapWorldPosToGrid(double[][] p)
	{
		double[][] dd = new double[p.length][];
		for (int i=0; i<p.length; i++)	dd[i] = mapWorldPosToGrid(p[i][0], p[i][1]);
		return dd;
	}
	
	/**
	 * Maps the given Trajectory from world coordinates to the grid representation  
	 * @param t the trajectory in world coordinates
	 * @return a new trajectory in grid coordinates
	 */
	public Trajectory mapWorldPosToGrid(Trajectory t)
	{
		double[] f = mapWorldPosToGrid(t.fromX, t.fromY);
		double fa = mapWorldAngleToGrid(t.fromAngleDriving);
		double[] to = mapWorldPosToGrid(t.toX, t.toY);
		double toa = mapWorldAngleToGrid(t.toAngleDriving);
		
		if (t instanceof TurnInPlaceTrajectory)
		{
			// Turning in place keeps the start position, so the mapped target position is not
			// used.
			return TurnInPlaceTrajectory.createTrajectory(f[0], f[1], fa, toa);
		}
		else if (t instanceof ArcTrajectory)
		{
			ArcTrajectory t2 = (ArcTrajectory)t;
			// The copy is made first, then every position and angle field is overwritten with its
			// grid value.
			ArcTrajectory ts = new ArcTrajectory(t2);
			ts.fromX = f[0]; ts.fromY = f[1]; ts.fromAngleDriving = fa;
			ts.toX = to[0]; ts.toY = to[1]; ts.toAngleDriving = toa;
			
			double[] c = mapWorldPosToGrid(t2.curveCenterX,t2.curveCenterY);
			ts.curveCenterX = c[0]; ts.curveCenterY = c[1];
			// The radius is measured again from the mapped center to the mapped end point.
			// Rotation and shift keep distances, so this equals the world radius divided by
			// cellSize.
			ts.curveRadius = Math.hypot(ts.toX - ts.curveCenterX, ts.toY - ts.curveCenterY);
			ts.curveAngleFrom = mapWorldAngleToGrid(t2.curveAngleFrom);
			ts.curveAngleTo = mapWorldAngleToGrid(t2.curveAngleTo);

			return ts;
		}
		else if (t instanceof LinearTrajectory)
		{
			LinearTrajectory t2 = (LinearTrajectory)t;
			// A new linear trajectory is built from the mapped end points, and only driveBackward
			// is carried over.
			LinearTrajectory ts = LinearTrajectory.createTrajectory(f[0], f[1], to[0], to[1]);
			ts.driveBackward = t2.driveBackward;
			return ts;
		}
		else throw new IllegalArgumentException("Don't know how the deal with "+t.getClass().getName());
	}
	
	/**
	 * Maps the given TrajectorySequence from world coordinates to the grid representation  
	 * @param t the TrajectorySequence in world coordinates
	 * @return a new TrajectorySequence in grid coordinates
	 */
	public TrajectorySequence mapWorldPosToGrid(TrajectorySequence t)
	{
		TrajectorySequence ts = new TrajectorySequence();
		for (int i=0; i<t.size(); i++)
		{
			ts.add(mapWorldPosToGrid(t.get(i)));
		}
		return ts;
	}

	/**
	 * Maps an angle from world coordinates to grid coordinates
	 * @param a the angle as <code>double</code> value
	 * @return the corresponding radian angle
	 */
	public double mapWorldAngleToGrid(double a)
	{
		// Rotating the map by rotalpha turns every direction by the same amount. The result is not
		// reduced to a fixed range.
		return a + rotalpha;
	}
	
	/**
	 * Maps a length/radius from world coordinates to grid coordinates
	 * @param r the length/radius as <code>double</code> value
	 * @return the corresponding grid length/radius
	 */
	public double mapWorldLengthToGrid(double r)
	{
		// Rotation and shift keep lengths, so only the cell size scales them.
		return r / cellSize;		
	}
	
	/**
	 * Maps a grid position (x,y) to the according world position
	 * @param x grid coordinate
	 * @param y grid coordinate
	 * @return the according world Position as <code>double[2]</code> 
	 */
	public double[] mapGridToWorldPos(double x, double y)
	{
		return Matrix.multiply(rotationReverse, 
				Matrix.add(new double[]{x*cellSize, y*cellSize}, translationReverse));
	}
	
	/**
	 * Maps an angle from grid coordinates to world coordinates
	 * @param a the angle as <code>double</code> value
	 * @return the corresponding radian angle
	 */
	public double mapGridToWorldAngle(double a)
	{
		return a - rotalpha;
	}
	
	/**
	 * Maps a length/radius from grid coordinates to world coordinates
	 * @param r the length/radius as <code>double</code> value
	 * @return the corresponding world length/radius
	 */
	public double mapGridToWorldLength(double r)
	{
		return r * cellSize;		
	}

	
	
	/**
	 * Checks if a given trajectory collides with the map.
	 * Note: This method checks collisions with the obstacles currently set (see constructor and addObstacle method).
	 * @param t is either one of ArcTrajectory, LinearTrajectory or TurnInPlaceTrajectory
	 * @return null, if there's no collision (always for TurnInPlaceTrajectory) - if there's a collision, the position 
	 * returned by the grid check will be returned as (x,y) position in world coordinates.
	 */
	public double[] trajectoryCollision(Trajectory t)
	{
		// Turning in place does not move the position, so it is never checked against the grid.
		if (t instanceof TurnInPlaceTrajectory) return null;
		
		double[] f = mapWorldPosToGrid(t.fromX, t.fromY);
		double[] to = mapWorldPosToGrid(t.toX, t.toY);
		
		if (t instanceof LinearTrajectory)
		{
			double[] freeLinear = gridAstar.freeLinearTrajectoryDouble(f[0], f[1], to[0], to[1]);
			// A null from the grid check means the path is free. Otherwise the reported grid
			// position is returned in world coordinates.
			if (freeLinear==null) return null;
			return mapGridToWorldPos(freeLinear[0], freeLinear[1]);
		}
		else if (t instanceof ArcTrajectory)
		{
			ArcTrajectory a = (ArcTrajectory)t;
			// The arc radius is scaled into grid units. A rotation keeps the turning sense, so
			// rightCurve and moreThan180Degrees carry over unchanged.
			double[] freeArc = gridAstar.freeArcTrajectoryDouble(f[0], f[1], to[0], to[1], mapWorldLengthToGrid(a.curveRadius), a.rightCurve, a.moreThan180Degrees);
			if (freeArc==null) return null;
			return mapGridToWorldPos(freeArc[0], freeArc[1]);
		}
		throw new IllegalArgumentException("Don't know how the deal with "+t.getClass().getName());
	}
	
	/**
	 * Checks if a given trajectory sequence collides with the map.
	 * @param t the sequence of ArcTrajectory, LinearTrajectory or TurnInPlaceTrajectory objects
	 * @return null, if there's no collision - otherwise the result of <code>trajectoryCollision(Trajectory)</code> 
	 * for the first colliding trajectory of the sequence.
	 */
	public double[] trajectoryCollision(TrajectorySequence t)
	{
		for (int i=0; i<t.size(); i++)
		{
			double[] freePart = trajectoryCollision(t.get(i));
			if (freePart != null) return freePart;
		}
		return null;
	}
	


	/**
	 * Gets the costs for a trajectory as an indicator of non-preferred driving near obstacles.
	 * @param t - the trajectory in world coordinates
	 * @param applyFactor flag indicating if the length should be multiplied by the additional cost factor
	 * @return the length of the trajectory (optionally multiplied by the additional cost factor), 0 for a TurnInPlaceTrajectory
	 * or -1 on collision
	 * @throws IllegalArgumentException if given trajectory isn't an instance of {@link ArcTrajectory}, {@link LinearTrajectory} or {@link TurnInPlaceTrajectory}   
	 */
	public double trajectoryCosts(Trajectory t, boolean applyFactor)
	{
		// Turn-in-place costs are not counted here; they are added per degree in
		// evaluateTrajectorySequence.
		if (t instanceof TurnInPlaceTrajectory) return 0;
		
		double[] f = mapWorldPosToGrid(t.fromX, t.fromY);
		double[] to = mapWorldPosToGrid(t.toX, t.toY);
		double l = t.length; 
		
		if (t instanceof LinearTrajectory)
		{
			double costsFactor = gridAstar.additionalCostFactorLinearTrajectoryDouble(f[0], f[1], to[0], to[1]);
			// A negative factor from the grid signals a collision. The length stays in world
			// units; only the factor comes from the grid.
			if (costsFactor<0) return -1;
			return (applyFactor ? l*costsFactor : l);
		}
		else if (t instanceof ArcTrajectory)
		{
			ArcTrajectory a = (ArcTrajectory)t;
			double costsFactor = gridAstar.additionalCostFactorArcTrajectoryDouble(f[0], f[1], to[0], to[1], mapWorldLengthToGrid(a.curveRadius), a.rightCurve, a.moreThan180Degrees);
			if (costsFactor<0) return -1;
			return (applyFactor ? l*costsFactor : l);
		}
		throw new IllegalArgumentException("Don't know how the deal with "+t.getClass().getName());
	}
	
	/**
	 * Computes the costs of a trajectory sequence: the sum of the trajectory costs plus
	 * costs for backward driving and for turn-in-place turns.
	 * @param t the trajectory sequence in world coordinates
	 * @param applyFactor flag indicating if the additional cost factor should be applied (see <code>trajectoryCosts()</code>)
	 * @param turnInPlaceBase costs base for turn-in-place driving
	 * @param turnInPlaceFactor costs per degree of turn-in-place driving
	 * @param backwardBase costs base for driving backwards
	 * @param backwardFactor costs factor for driving backwards (= costs * length)
	 * @return the costs, or -1 if a trajectory of the sequence collides
	 */
	public double evaluateTrajectorySequence(TrajectorySequence t,
											 boolean applyFactor,
											 double turnInPlaceBase,
											 double turnInPlaceFactor,
											 double backwardBase,
											 double backwardFactor)
	{
		double cost =0;
		for (int i=0; i<t.size(); i++)
		{
			double costs = trajectoryCosts(t.get(i), applyFactor);
			// One colliding trajectory makes the whole sequence invalid.
			if (costs < 0) return -1;
			else cost += costs;
		}
		double lenBackward = t.lengthBackward();
		double deltaTurnInPlace = t.sumTurnInPlaceDeltaAngles();
		
		// The base is added once per sequence, however many backward pieces it contains. Example:
		// backwardBase 100, backwardFactor 3 and 20 units backward give 100 + 60 = 160.
		if (lenBackward>0) cost += backwardBase + backwardFactor*lenBackward;
		// The summed turn angle is in radians and is converted to degrees. Example:
		// turnInPlaceBase 500, factor 2 and one quarter turn (π/2) give 500 + 2*90 = 680.
		if (deltaTurnInPlace>0) cost += turnInPlaceBase+turnInPlaceFactor*(deltaTurnInPlace*180d/Math.PI);
		
		return cost;
	}
	
	/**
	 * Computes the best trajectory sequence between two points.
	 * See <code>trajectoryPlanning()</code> with a route parameter for details.
	 * 
	 * @param fromX x world position of the start
	 * @param fromY y world position of the start
	 * @param fromAngle the angle (in rad) at the start
	 * @param toX x world position of the target
	 * @param toY y world position of the target
	 * @param toAngle the angle (in rad) at the target, or NaN for no target angle
	 * @param minCurveRadius the minimum curve radius
	 * @param maxCurveRadius the maximum curve radius
	 * @param curveRadiusStep the steps between <code>minCurveRadius</code> and <code>maxCurveRadius</code>
	 * @param maxTrajectoryStretch stretch-length factor >= 1 (or negative for 'no stretch')
	 * @param arcsFactors factors for the arcs, or null
	 * @param arcsCostMultiplier cost multipliers for the arcs, or null
	 * @param flags_single_trajectory flags for the trajectory variation types
	 * @param turnInPlaceBase costs base for turn-in-place driving
	 * @param turnInPlaceFactor costs per degree of turn-in-place driving
	 * @param backwardBase costs base for driving backwards
	 * @param backwardFactor costs factor for driving backwards (= costs * length)
	 * 
	 * @return the best trajectory sequence, or null if none was found 
	 */
	public TrajectorySequence trajectoryPlanning(	
			double fromX,							// x world coordinate from
			double fromY,							// y world coordinate from
			double fromAngle,	// [rad]
			double toX,								// x world coordinate to
			double toY,								// y world coordinate to
			double toAngle,		// [rad]
			double minCurveRadius,					// minimum allowed radius for arcs/curving parts of the trajectory 			
			double maxCurveRadius,					// maximum curve radius to test
			double curveRadiusStep,					// steps for curve radius testing
			double maxTrajectoryStretch,			// stretch-length factor >= 1 (or negative for 'no stretch')
			double[] arcsFactors,
			double[] arcsCostMultiplier,
			int flags_single_trajectory,			// flags for the trajectory variation types (flags_trajectory[3])
			double turnInPlaceBase, 				// costs base for turn-in-place driving (use e.g. 500 for turn in place driving)
			double turnInPlaceFactor, 				// costs per degree of turn-in-place driving
			double backwardBase, 					// costs base for driving backwards 
			double backwardFactor 					// costs factor for driving backwards (= costs * lineLength)
	)
	{
		// A two-point route uses only flags_trajectory[3], so the other entries are zero. With no
		// intermediate points, the greedy algorithm plans the single edge.
		return trajectoryPlanning(
				new double[][]{{fromX, fromY}, {toX, toY}}, 
				fromAngle, 
				toAngle, 
				minCurveRadius, 
				maxCurveRadius, 
				curveRadiusStep, 
				maxTrajectoryStretch, 
				arcsFactors,
				arcsCostMultiplier,
				new int[]{0,0,0,flags_single_trajectory},
				FLAGS_TRAJ_PLANNING_ALGO_GREEDY,
				turnInPlaceBase,
				turnInPlaceFactor,
				backwardBase,
				backwardFactor);
	}
	
	/**
	 * Computes variations of trajectory sequences along a given route and chooses the best, 
	 * with respect to angle variations at the intermediate route positions.
	 * For each variation, costs will be evaluated by this method's call to <code>evaluateTrajectorySequence()</code>. 
	 * 
	 * @param route the route as list of x,y points in world coordinates
	 * @param fromAngle the angle (in rad) at the start of the route
	 * @param toAngle the angle (in rad) at the end of the route, or NaN for no target angle
	 * @param minCurveRadius the minimum curve radius
	 * @param maxCurveRadius the maximum curve radius
	 * @param curveRadiusStep the steps between <code>minCurveRadius</code> and <code>maxCurveRadius</code>
	 * @param maxTrajectoryStretch stretch-length factor >= 1 (or negative for 'no stretch')
	 * @param arcsFactors factors for the arcs, or null
	 * @param arcsCostMultiplier field of double values or null. If not null, the costs of variations with two arcs are multiplied by the entries for both arcs
	 * @param flags_trajectory <code><b>int[4]</b></code> flags for the trajectory variation types
	 *  flags_trajectory[0]: applied to the first trajectory -> must be of type 'with target angle'
	 *  flags_trajectory[1]: applied to all middle trajectories of the route -> If route.length<=2, this flag is ignored!!
	 *  flags_trajectory[2]: applied to the last trajectory -> If route.length<=2, this flag is ignored!!
	 *  flags_trajectory[3]: ONLY applied to the single trajectory if route.length==2, otherwise this flag is ignored!
	 * @param flags_trajectory_planning flags defining the angle candidates and the planning algorithm - see FLAGS_TRAJ_PLANNING_*
	 * @param turnInPlaceBase costs base for turn-in-place driving (use e.g. 500 for turn in place driving)
	 * @param turnInPlaceFactor costs per degree of turn-in-place driving
	 * @param backwardBase costs base for driving backwards 
	 * @param backwardFactor costs factor for driving backwards (= costs * lineLength)
	 * 
	 * @return the best trajectory sequence with given requirements and least costs, or null if none was found
	 */
	public TrajectorySequence trajectoryPlanning
	(
			double[][] route,				// route points in world coordinates
			double fromAngle,			// [rad]
			double toAngle,				// [rad]
			double minCurveRadius,						// minimum allowed radius for arcs/curving parts of the trajectory 			
			double maxCurveRadius,						// maximum curve radius to test
			double curveRadiusStep,						// steps for curve radius testing
			double maxTrajectoryStretch,				// stretch-length factor >= 1 (or negative for 'no stretch')
			double[] arcsFactors,
			double[] arcsCostMultiplier,
			int[] flags_trajectory,		// flags for the trajectories: with/without target angle
			int flags_trajectory_planning,					// angle candidates and algorithm - see FLAGS_TRAJ_PLANNING_*
			double turnInPlaceBase, 					// costs base for turn-in-place driving (use e.g. 500 for turn in place driving)
			double turnInPlaceFactor, 					// costs per degree of turn-in-place driving
			double backwardBase, 						// costs base for driving backwards 
			double backwardFactor						// costs factor for driving backwards (= costs * lineLength)
	)
	{
		// check parameters
		if (route.length<2) throw new IllegalArgumentException("route must have at least 2 points, but only has "+route.length);
		if (minCurveRadius<0) throw new IllegalArgumentException("minCurveRadius must not be negative, but is "+minCurveRadius);
		if (maxCurveRadius<=0) throw new IllegalArgumentException("maxCurveRadius must be positive, but is "+maxCurveRadius);
		if (minCurveRadius>maxCurveRadius) throw new IllegalArgumentException("minCurveRadius must not larger than maxCurveRadius, but is "+minCurveRadius+">"+maxCurveRadius);
		if (curveRadiusStep<0) throw new IllegalArgumentException("curveRadiusStep must not be negative, but is "+curveRadiusStep);
		if ((maxTrajectoryStretch>=0) && (maxTrajectoryStretch<1)) throw new IllegalArgumentException("maxTrajectoryStretch must not be less than 1.0 (or negative for 'no stretch'), but is "+maxTrajectoryStretch);
		if (flags_trajectory==null || flags_trajectory.length!=4) throw new IllegalArgumentException("flags_trajectory must not be an int[4]");

		// Sanity checks for the arcs arrays: both must have the same length
		if (arcsFactors!=null && arcsCostMultiplier!=null && arcsFactors.length!=arcsCostMultiplier.length)
			throw new IllegalArgumentException("intArcsFactors and intArcsCostMultiplier must have the same lengths, but "+arcsFactors.length+"!="+arcsCostMultiplier.length);
		
		// Sanity checks for flags_trajectory
		// (FLAGS_ALL_WITH_TARGET_ANGLE: 0x3F0, FLAGS_ALL_WITHOUT_TARGET_ANGLE: 0xC)
		if (route.length>2)
		{
			// 0x3F0 marks the variation types 'with target angle' and 0xC those 'without target
			// angle'. Example from main: 1011 = 0x3F3 passes, because 0x3F3 & 0x3F0 = 0x3F0 and
			// 0x3F3 & 0xC = 0. 12 = 0xC has only 'without target angle' bits.
			if ((flags_trajectory[0] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) == 0)
				throw new IllegalArgumentException("flags_first_trajectory (flags_trajectory[0]) must be of type 'with target angle'");
			if ((flags_trajectory[0] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) > 0)
				throw new IllegalArgumentException("flags_first_trajectory (flags_trajectory[0]) must not be of type 'without target angle'");
			if ((flags_trajectory[1] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) == 0)
				throw new IllegalArgumentException("flags_middle_trajectories (flags_trajectory[1]) must be of type 'with target angle'");
			if ((flags_trajectory[1] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) > 0)
				throw new IllegalArgumentException("flags_middle_trajectories (flags_trajectory[1]) must not be of type 'without target angle'");
		}
		if (Double.isNaN(toAngle))
		{
			if (route.length>2)
			{
				if ((flags_trajectory[2] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) == 0)
					throw new IllegalArgumentException("For unspecified target angle flags_last_trajectory (flags_trajectory[2]) must be of type 'without target angle'");
				if ((flags_trajectory[2] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) > 0)
					throw new IllegalArgumentException("For unspecified target angle flags_last_trajectory (flags_trajectory[2]) must not be of type 'with target angle'");
			}
			else
			{
				if ((flags_trajectory[3] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) == 0)
					throw new IllegalArgumentException("For unspecified target angle flags_single_trajectory (flags_trajectory[3]) must be of type 'without target angle'");
				if ((flags_trajectory[3] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) > 0)
					throw new IllegalArgumentException("For unspecified target angle flags_single_trajectory (flags_trajectory[3]) must not be of type 'with target angle'");
			}
		}
		else
		{
			if (route.length>2)
			{
				if ((flags_trajectory[2] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) == 0)
					throw new IllegalArgumentException("For specified target angle flags_last_trajectory (flags_trajectory[2]) must be of type 'with target angle'");
				if ((flags_trajectory[2] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) > 0)
					throw new IllegalArgumentException("For specified target angle flags_last_trajectory (flags_trajectory[2]) must not be of type 'without target angle'");
			}
			else
			{
				if ((flags_trajectory[3] & MiniTrajectorySequence.FLAGS_ALL_WITH_TARGET_ANGLE) == 0)
					throw new IllegalArgumentException("For specified target angle flags_single_trajectory (flags_trajectory[3]) must be of type 'with target angle'");
				if ((flags_trajectory[3] & MiniTrajectorySequence.FLAGS_ALL_WITHOUT_TARGET_ANGLE) > 0)
					throw new IllegalArgumentException("For specified target angle flags_single_trajectory (flags_trajectory[3]) must not be of type 'without target angle'");
			}
		}
		
		// Sanity checks for flags_trajectory_planning:
		if (route.length>2 && (flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ANGLE_ALL) == 0)
			throw new IllegalArgumentException("flags_trajectory_planning must set at least one of FLAGS_TRAJ_PLANNING_ANGLE...");
		// This check applies only to routes with intermediate points. A two-point route with no
		// algorithm bits still reaches the final else and throws there.
		if (route.length>2 && (flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ALGO_MASK) == 0)
			throw new IllegalArgumentException("flags_trajectory_planning must set one of FLAGS_TRAJ_PLANNING_ALGO...");
		

		// create angle candidates for each route position (idx0=from, idx(last)=target, intermediate ones regarding the flags)
		double[][] anglesPerPoint = new double[route.length][];
		// Directly insert the given angles
		anglesPerPoint[0] = new double[]{fromAngle};
		// Each end point gets exactly one candidate. toAngle may be NaN, which getBestVariation
		// treats as 'no target angle'.
		anglesPerPoint[anglesPerPoint.length-1] = new double[]{toAngle};
		
		// fill the intermediate angle candidates
		double lastAngle=0, nextAngle=0, meanAngle=0;
		if (route.length>2)
		{
			lastAngle = Math.atan2(route[1][1]-route[0][1], route[1][0]-route[0][0]);
			for (int j=1; j<route.length-1; j++)
			{
				DoubleArrayList angles = new DoubleArrayList();
				nextAngle = Math.atan2(route[j+1][1]-route[j][1], route[j+1][0]-route[j][0]);				
				// The mean lies half way along the smaller turn from the previous to the next edge,
				// so edges heading west on both sides of ±π give a mean near π, not near 0.
				meanAngle = lastAngle + GeomUtil.reduceAngle(nextAngle-lastAngle) / 2f;
				if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_NEXT) > 0) angles.add(nextAngle);
				if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ANGLE_STRAIGHT_PREVIOUS) > 0) angles.add(lastAngle);
				if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ANGLE_MEAN) > 0) angles.add(GeomUtil.reduceAngle(meanAngle));
				if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ANGLE_MEAN_PM30) > 0)
				{
					// π/6 is the 30° offset. With several flags set, equal candidates can appear
					// twice, for example on a straight stretch where next, previous and mean
					// coincide. They are then only evaluated twice.
					angles.add(GeomUtil.reduceAngle(meanAngle+Math.PI/6));
					angles.add(GeomUtil.reduceAngle(meanAngle-Math.PI/6));
				}
				lastAngle=nextAngle;
				anglesPerPoint[j] = angles.toArray();
			}
		}

		
/* =========================================================================================================================================================== */
/* == GREEDY ================================================================================================================================================= */
/* =========================================================================================================================================================== */
		if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ALGO_MASK)==FLAGS_TRAJ_PLANNING_ALGO_GREEDY)
		{
			TrajectorySequence.debug("*** ALGO_GREEDY");
			// Greedy algorithm:
			// the edges are planned from start to target; the best angle at the end point of an edge
			// is fixed and used as start angle for the next edge
			TrajectorySequence[] traj = new TrajectorySequence[route.length-1];

			// Edges are planned strictly from start to target. A failing edge ends planning with
			// null, and earlier angle choices are not revisited.
			for (int j=0; j<route.length-1; j++) // traj(j) is the current trajectory from route position j to j+1
			{
				TrajectorySequence.debug("");
				TrajectorySequence.debug("=================================================================================================================");
				TrajectorySequence.debug("get optimal route for routePos#"+j+"->#"+(j+1));
				int flags = getFlags(j, route, flags_trajectory);
				
				TrajectorySequence.debug("getBestVariation for routePos#" + j+"->#"+(j+1));
				int[] bestfields = new int[2];
				traj[j] = getBestVariation(
						route[j][0], route[j][1], anglesPerPoint[j], 
						route[j+1][0], route[j+1][1], anglesPerPoint[j+1], 
						minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch, arcsFactors, arcsCostMultiplier, flags, 
						turnInPlaceBase, turnInPlaceFactor, backwardBase, backwardFactor,
						bestfields, null);
				
				if (traj[j] == null) 
				{
					TrajectorySequence.debug("No variation found for routePos#" + j+"->#"+(j+1));
					return null;
				}
				else
				{
					// keep only the selected best angle at the end point
					anglesPerPoint[j+1] = new double[]{anglesPerPoint[j+1][bestfields[1]]};
				}
			} // j -> j+1
			
			// Convert computed trajectories array to a TrajectorySequence of the complete route
			TrajectorySequence t = new TrajectorySequence();
			for (int i=0; i<traj.length; i++) t.add(traj[i]);
			return t;
		}

/* =========================================================================================================================================================== */
/* == GREEDY, SMALLEST EDGE FIRST ============================================================================================================================ */
/* =========================================================================================================================================================== */
		else if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ALGO_MASK)==FLAGS_TRAJ_PLANNING_ALGO_GREEDY_SMALLEST_FIRST)
		{
			TrajectorySequence.debug("*** ALGO_GREEDY_SMALLEST_FIRST");
			// Greedy algorithm with variation of order for edge checks -
			// taking the smallest edge first and fixing the angles at its endpoints
			TrajectorySequence[] traj = new TrajectorySequence[route.length-1];
			ArrayList<Integer> edges = new ArrayList<Integer>();
			for (int i=0; i<route.length-1; i++)
				edges.add(i);
			
			// Edges are ordered by the straight-line distance between their end points.
			// Collections.sort is stable, so edges of equal length keep route order.
			Collections.sort(edges, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) 
				{
					return Double.compare(Math.hypot(route[a+1][0] - route[a][0], route[a+1][1] - route[a][1]), Math.hypot(route[b+1][0] - route[b][0], route[b+1][1] - route[b][1]));
				}
			} );
			
			// find the optimal trajectory for each edge and fix the angles at both of its end points
			for (int ii=0; ii<edges.size(); ii++)
			{
				int i = edges.get(ii);
				TrajectorySequence.debug("");
				TrajectorySequence.debug("=================================================================================================================");
				TrajectorySequence.debug("get optimal route for routePos#"+i+"->#"+(i+1));
				int flags = getFlags(i, route, flags_trajectory);
				
				// Get trajectories for all angle combinations
				int[] bestCombination = new int[2]; 
				traj[i] = getBestVariation(
						route[i][0], route[i][1], anglesPerPoint[i], 
						route[i+1][0], route[i+1][1], anglesPerPoint[i+1], 
						minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch, arcsFactors, arcsCostMultiplier, flags, 
						turnInPlaceBase, turnInPlaceFactor, backwardBase, backwardFactor,
						bestCombination, null);
				
				if (traj[i] == null) 
				{
					TrajectorySequence.debug("No variation found for routePos#" + i+"->#"+(i+1));
					return null;
				}
				else
				{
					// keep only the 'best combination' at both end points
					anglesPerPoint[i  ] = new double[]{anglesPerPoint[i  ][bestCombination[0]]};
					anglesPerPoint[i+1] = new double[]{anglesPerPoint[i+1][bestCombination[1]]};
				}
			}
			TrajectorySequence t = new TrajectorySequence();
			for (int i=0; i<traj.length; i++) t.add(traj[i]);
			return t;
		}

/* =========================================================================================================================================================== */
/* == Optimizing by Viterbi ================================================================================================================================== */
/* =========================================================================================================================================================== */
		else if ((flags_trajectory_planning & FLAGS_TRAJ_PLANNING_ALGO_MASK)==FLAGS_TRAJ_PLANNING_ALGO_VITERBI)
		{
			TrajectorySequence.debug("*** ALGO_VITERBI");
			// Viterbi algorithm:
			// for each angle candidate at a route position keep the cheapest trajectory sequence from the start to it
			
			TrajectorySequence[][] vit = new TrajectorySequence[anglesPerPoint[1].length][1];  
			double[] vitCost = new double[anglesPerPoint[1].length];  
			
			int flags = getFlags(0, route, flags_trajectory);
			TrajectorySequence.debug("");	
			TrajectorySequence.debug("=================================================================================================================");
			TrajectorySequence.debug("Viterbi: iterates for routePos#0 to #1 (special case: first part); "+anglesPerPoint[1].length+" angle variations for #1");
			
			// Get trajectories from route point 0 to 1 for all angle candidates at route point 1
			for (int j2=0; j2<anglesPerPoint[1].length; j2++)
			{
				TrajectorySequence.debug("Viterbi: Angle for routePos#1: "+Math.round(anglesPerPoint[1][j2]*180/Math.PI)+"°");
				double[] cost = new double[1];
				// With one target candidate per call, getBestVariation returns the best sequence
				// for exactly that pair of angles, and cost[0] receives its cost.
				TrajectorySequence traj = getBestVariation(
						route[0][0], route[0][1], anglesPerPoint[0], 
						route[1][0], route[1][1], new double[]{anglesPerPoint[1][j2]}, 
						minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch, arcsFactors, arcsCostMultiplier, flags, 
						turnInPlaceBase, turnInPlaceFactor, backwardBase, backwardFactor,
						null, cost);
				if (traj==null) 
				{
					TrajectorySequence.debug("Viterbi: NO route found for routePos#0: "+(Math.round(anglesPerPoint[0][0]*180/Math.PI))+"°..routePos#1: "+
							(Double.isNaN(anglesPerPoint[1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[1][j2]*180f/Math.PI)+"°"));
				}
				else
				{
					TrajectorySequence.debug("Viterbi: Route FOUND for routePos#0: "+(Math.round(anglesPerPoint[0][0]*180f/Math.PI))+"°..routePos#1: "+(Double.isNaN(anglesPerPoint[1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[1][j2]*180f/Math.PI)+"°"));
					vit[j2][0] = traj;
					vitCost[j2] = cost[0];
				}
			}	
			
			// now expand all variations of trajectories route point by route point
			for (int j=1; j<route.length-1; j++)
			{
				// Get trajectories from route point j to j+1 for all angle combinations
				int flags2 = getFlags(j, route, flags_trajectory);
				
				TrajectorySequence.debug("");	
				TrajectorySequence.debug("=================================================================================================================");
				TrajectorySequence.debug("Viterbi: iterates for routePos#"+j+"->#"+(j+1)+"; "+anglesPerPoint[j].length+" x "+anglesPerPoint[j+1].length+" angle variations for #"+j+" x #"+(j+1));
				
				// Each row has room for j+1 edge trajectories, one for every edge from the start
				// up to route point j+1.
				TrajectorySequence[][] vitnew = new TrajectorySequence[anglesPerPoint[j+1].length][j+1];  
				double[] vitCostNew = new double[anglesPerPoint[j+1].length];  
				int cnt_newVit = 0; // counts the angle candidates at j+1 that can be reached
				for (int j2=0; j2<anglesPerPoint[j+1].length; j2++)
				{
					TrajectorySequence best_tmp = null;
					// best_cost starts as NaN but is compared only after best_tmp is set. On equal
					// costs the first j1 is kept.
					double best_cost = Double.NaN;
					int best_match=-1;
					for (int j1=0; j1<anglesPerPoint[j].length; j1++)
					{
						TrajectorySequence.debug("Viterbi: Angles for routePos#"+j+": "+(Math.round(anglesPerPoint[j][j1]*180/Math.PI))+"°..routePos#"+(j+1)+": "+
								(Double.isNaN(anglesPerPoint[j+1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[j+1][j2]*180f/Math.PI)+"°"));
						// If angle j1 can't be reached from the start, it can't be part of a route to (j+1,j2) and is skipped
						if ( vit[j1]==null || vit[j1][0]==null ) 
						{
							TrajectorySequence.debug("Viterbi: No former variation for routePos#"+j+": "+Math.round(anglesPerPoint[j][j1]*180f/Math.PI)+"°" + " available -> continue");
							continue;
						}
						double[] cost = new double[1];
						TrajectorySequence traj = getBestVariation(
								route[j][0], route[j][1], new double[]{anglesPerPoint[j][j1]}, 
								route[j+1][0], route[j+1][1], new double[]{anglesPerPoint[j+1][j2]}, 
								minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch, arcsFactors, arcsCostMultiplier, flags2, 
								turnInPlaceBase, turnInPlaceFactor, backwardBase, backwardFactor,
								null, cost);
						
						// test if no route was found
						if (traj==null) 
						{
							TrajectorySequence.debug("Viterbi: NOT route found for routePos#"+j+": "+Math.round(anglesPerPoint[j][j1]*180f/Math.PI)+"°..routePos#"+(j+1)+": "+
									(Double.isNaN(anglesPerPoint[j+1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[j+1][j2]*180f/Math.PI)+"°"));
						}
						else
						{
							TrajectorySequence.debug("Viterbi: Route FOUND for routePos#"+j+": "+Math.round(anglesPerPoint[j][j1]*180f/Math.PI)+"°..routePos#"+(j+1)+": "+
									(Double.isNaN(anglesPerPoint[j+1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[j+1][j2]*180f/Math.PI)+"°"));
							// final cost = old costs + additional
							double final_cost = vitCost[j1] + cost[0];
							if (best_tmp==null || final_cost<best_cost)
							{
								best_tmp = traj;
								best_cost = final_cost;
								best_match = j1;
							}
						}
					} // for angle range j (traj j1->j2)
					// At this position, everything is done for angle j2 (for all possible j1->j2 routes)
					if (best_tmp==null) 
					{
						TrajectorySequence.debug("Viterbi: No route AT ALL found for routePos#0..routePos#"+(j+1) +": "+(Double.isNaN(anglesPerPoint[j+1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[j+1][j2]*180f/Math.PI)+"°"));
						// An unreachable candidate gets a null row and a NaN cost. The null check
						// at the start of the j1 loop skips it in the next step.
						vitnew[j2] = null;
						vitCostNew[j2] = Double.NaN;
					}
					else
					{
						TrajectorySequence.debug("Viterbi: Best route from routepos#0 to routePos#"+(j+1)+": "+(Double.isNaN(anglesPerPoint[j+1][j2]) ? "NO_ANGLE" : Math.round(anglesPerPoint[j+1][j2]*180f/Math.PI)+"°") +
								" goes through routePos#"+j+": "+Math.round(anglesPerPoint[j][best_match]*180f/Math.PI)+"°;");
						cnt_newVit++;
						// copy vit[best_match] to vitnew[j2] and append the new trajectory
						for (int ii=0; ii<vitnew[j2].length-1; ii++)
							vitnew[j2][ii] = vit[best_match][ii];
						vitnew[j2][vitnew[j2].length-1] = best_tmp;
						vitCostNew[j2] = best_cost;
					}
				} // for angle range j2
				// At this position, everything is done for route pair j->j+1
				vit = vitnew;
				vitCost = vitCostNew;
				
				TrajectorySequence.debug("Viterbi: "+cnt_newVit+" variations available");	
				// If no candidate at j+1 can be reached, no later edge can connect to it, so
				// planning stops.
				if (cnt_newVit==0) 
				{
					return null;
				}
			} // for route positions j->j+1

			// Convert the trajectories for the (single) target angle to a TrajectorySequence
			TrajectorySequence t = new TrajectorySequence();
			// The target has a single candidate, so vit[0] is the whole result. For a two-point
			// route the j loop does not run, and vit[0] holds only the first-step result, which is
			// null if that edge failed.
			for (int i=0; i<vit[0].length; i++) 
			{
				if (vit[0][i]==null) 
					return null;
				t.add(vit[0][i]);
			}
			return t;
		}
		else throw new IllegalArgumentException("Unrecognized flags_trajectory_planning "+(flags_trajectory_planning&FLAGS_TRAJ_PLANNING_ALGO_MASK));
	}

	private
	int getFlags(int i, double[][] route, int[] flags_trajectory)
	{
		int flags;
		// Edge i runs from route point i to i+1. Example: a route of 4 points has edges 0, 1 and
		// 2, which use flags_trajectory[0], [1] and [2]. A 2-point route has only edge 0, which
		// uses [3].
		if (i==0 && route.length==2) flags = flags_trajectory[3];
		else if (i==0) flags = flags_trajectory[0];
		else if (i==route.length-2) flags = flags_trajectory[2];
		else flags = flags_trajectory[1];
		return flags;
	}

	/*
	 *  Computes all variations for all combinations of start and target angles and returns the one with least costs
	 */
	private TrajectorySequence getBestVariation(
			double fromX, double fromY, double[] fromAngle, 
			double toX, double toY, double[] toAngle, 
			double minCurveRadius, double maxCurveRadius, double curveRadiusStep, double maxTrajectoryStretch, 
			double[] arcsFactors, double[] arcsCostMultiplier, int flags_trajectory_planning, 
			double turnInPlaceBase, double turnInPlaceFactor, double backwardBase, double backwardFactor,
			int[] bestselectedIdx_return, // null or receives the indices of the best start and target angle
			double[] bestselectedIdx_costs) // null or receives the costs of the best variation
	{
		// The A* flag FLAGS_CONSIDER_ADDITIONAL_COSTS also switches on the additional cost factors
		// for the trajectory costs
		boolean applyFactor = ((astar_flags & Grid_Astar.FLAGS_CONSIDER_ADDITIONAL_COSTS) > 0);
		ArrayList<TrajectorySequence> list = new ArrayList<TrajectorySequence>();
		ArrayList<int[]> flist = new ArrayList<int[]>();
		TrajectorySequence.debug("Iterate through "+fromAngle.length+" x "+toAngle.length+" angle variations");
		for (int j1=0; j1<fromAngle.length; j1++) 
		{
			double fromAngleD = fromAngle[j1];
			TrajectorySequence.debug("Start angle variation "+j1+": "+Math.round(fromAngleD*180/Math.PI)+"°");
			for (int j2=0; j2<toAngle.length; j2++) 
			{
				double toAngleD = toAngle[j2];
				TrajectorySequence.debug("Target angle variation "+j2+": "+(Double.isNaN(toAngleD) ? "NO_TARGET_ANGLE" : ""+Math.round(toAngleD*180/Math.PI)+"°"));
				// create all variations between start and target pos, with or without target angle
				TrajectorySequence.debug("getBestVariation("+Math.round(fromX)+","+Math.round(fromY)+","+Math.round(fromAngleD*180/Math.PI)+"°,"+Math.round(toX)+","+Math.round(toY)+","+(Double.isNaN(toAngleD) ? "NO_TARGET_ANGLE" : ""+Math.round(toAngleD*180/Math.PI)+"°")+")");
				ArrayList<? extends TrajectorySequence> tmp;
				// A NaN target angle selects the overload without target angle, which takes no
				// arcsFactors.
				if (!Double.isNaN(toAngleD))
					tmp = MiniTrajectorySequence.computeAllVariations(fromX, fromY, fromAngleD, toX, toY, toAngleD, flags_trajectory_planning, minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch, arcsFactors);
				else
					tmp = MiniTrajectorySequence.computeAllVariations(fromX, fromY, fromAngleD, toX, toY, flags_trajectory_planning, minCurveRadius, maxCurveRadius, curveRadiusStep, maxTrajectoryStretch);
				
				// All variations of one angle combination share the same index pair. flist stays
				// parallel to list so the winner's indices can be reported.
				int[] fidx = new int[]{j1,j2};
				for (int i=0; i<tmp.size(); i++)
				{
					list.add(tmp.get(i));
					flist.add(fidx);
				}
			}
		}
		// If no variation exists for any angle combination, the result is null and the output
		// arrays are left untouched.
		if (list.size()==0)
			return null;
		else
		{
			MiniTrajectorySequence best=null;
			int[] bestIdx = null;
			double bestCosts=Double.NaN;
			TrajectorySequence.debug("Assign costs to "+list.size()+" variations");
			for (int i=0; i<list.size(); i++)
			{
				// The cast requires computeAllVariations to return MiniTrajectorySequence
				// elements, whose type and radius indices are read below.
				MiniTrajectorySequence t = (MiniTrajectorySequence)list.get(i);
				// Check costs and select the best one
				double costs = evaluateTrajectorySequence(
						t,
						applyFactor,
						turnInPlaceBase,
						turnInPlaceFactor,
						backwardBase,
						backwardFactor);
				
				// Int-Arcs variations carry two radius indices into arcsCostMultiplier
				if ( arcsCostMultiplier != null && t.type==MiniTrajectorySequence.TYPE_INTARCS)
				{
					// r1Index and r2Index index into arcsCostMultiplier, so the array must cover
					// every radius index the variations use. Its length is checked against
					// arcsFactors only when both arrays are given. A collision's -1 stays negative
					// only while both multipliers are positive.
					costs *= arcsCostMultiplier[t.r1Index] * arcsCostMultiplier[t.r2Index];
				}
				TrajectorySequence.debug("Variation "+i+" ("+t.typeDescription()+"): "+(costs<0 ? "COLLISION" : "costs="+costs));
				// Zero costs are accepted. On equal costs the earlier variation wins.
				if ( (costs >= 0) && (best==null || costs<bestCosts) )
				{
					bestCosts = costs;
					best = t;
					bestIdx = flist.get(i);
				}
			}
			// If every variation collides, the result is null and the output arrays are left
			// untouched.
			if (best==null)
			{
				TrajectorySequence.debug("No best variation found");
				return null;
			}
			else
			{
				TrajectorySequence.debug("Best variation: "+best.typeDescription()+", costs="+bestCosts);
				if (bestselectedIdx_return!=null)
				{
					bestselectedIdx_return[0] = bestIdx[0];
					bestselectedIdx_return[1] = bestIdx[1];
				}
				if (bestselectedIdx_costs!=null)
				{
					bestselectedIdx_costs[0] = bestCosts;
				}
				return best;
			}
		}
	
	}
	

/* =========================================================================================================================================================== */
/* == DEMO and test program ================================================================================================================================== */
/* =========================================================================================================================================================== */
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{		
		for (int demo=1; demo<=4; demo++)
		{
			// Every demo uses all angle candidates with the Viterbi algorithm.
			int flags_planning = FLAGS_TRAJ_PLANNING_ANGLE_ALL | FLAGS_TRAJ_PLANNING_ALGO_VITERBI;
			String demol = "DEMO"+demo+" ";
			System.out.println("===============================");
			System.out.println("=");
			System.out.println("=      DEMO " + demo);
			System.out.println("=");
			System.out.println("===============================");
			double fx = 0, fy = 0, fr = 0;
			double tx = 0, ty = 0;
			double obstacleBuffer = 0;
			double additionalCostsBuffer = 0;
			double cellsize=0;
			double costsBase = 4;
			double[][] obs = null;
			
			
			String[] obs_src = null;
			if (demo==1)
			{
				obs = new double[][]{{6,30}, {15,22}, {25,32}};

				fx=0;fy=30;fr=Math.PI;
				tx = 35; ty = 30;
				obstacleBuffer = 2; additionalCostsBuffer = 5; cellsize = 1;
			}
			else if (demo==2)
			{
				obs_src = new String[]{
						"##########################################",
						"#    #                         #         #",
						"#    #      #############      #         #",
						"#    #                  #      #         #",
						"#    #          #       #      #         #",
						"#    #          #########      #         #",
						"#    #          #       #      #         #",
						"#               #   #   #      #         #",
						"#               #   #   #      #         #",
						"#################   #          #         #",
						"#      #            #          #         #",
						"#      #     ###################         #",
						"#      #                   #             #",
						"#      #                   #             #",
						"#      #                   #   #         #",
						"#      #################   #   ######    #",
						"#                          #   #     #   #",
						"#                          #         #   #",
						"#                          #         #   #",
						"#    ###########################    #    #",
						"#                            #     #     #",
						"#                           #     #    ###",
						"#                 #        #     #   #####",
						"############      #       #     #    #####",
						"#                 #       #    #    ######",
						"#                 #       #    #     #####",
						"#                 #       #    ##    #####",
						"#                 #       #    # #     ###",
						"#                 #       #    #  #      #",
						"#    #####      ###       #    #   #     #",
						"#                 #       #    #    #    #",
						"#                 #       #    #    #    #",
						"#                 #       #         #    #",
						"#                 #       #         #    #",
						"#                 #       #         #    #",
						"#                 #       #         #    #",
						"#                         ######    #    #",
						"#                                   #    #",
						"#                                   #    #",
						"#                              #    #    #",
						"#                              #    #    #",
						"##########################################"
				};
				fx=30;fy=1200;fr=0;
				tx = 1200; ty = 30;
				obstacleBuffer = 20; additionalCostsBuffer = 100; cellsize = 5;
			}
			else if (demo==3)
			{
				obs_src = new String[]{
						"################",
						"#              #",
						"#              #",
						"#          #   #",
						"#          #   #",
						"#########  #   #",
						"#          #   #",
						"#  ##          #",
						"#              #",
						"################"
				};
				fx=30;fy=30;fr=0;
				tx = 420; ty = 240;
				obstacleBuffer = 10; additionalCostsBuffer = 100; cellsize = 10;
			}
			else if (demo==4)
			{
				obs_src = new String[]{
						"################",
						"#              #",
						"#              #",
						"#  #############",
						"#      #       #",
						"#   #  #  #    #",
						"#   #     #    #",
						"###########    #",
						"#              #",
						"#              #",
						"#       ########",
						"#              #",
						"#              #",
						"############   #",
						"#              #",
						"#              #",
						"#       ########",
						"#              #",
						"########   #   #",
						"#          #   #",
						"#  ####        #",
						"#              #",
						"################"
				};
				fx=30;fy=30;fr=0;
				tx = 420; ty = 630;
				obstacleBuffer = 12; additionalCostsBuffer = 50; cellsize = 7;
			}
			if (obs==null)
			{
				IntPairArrayList obs_points_indices = new IntPairArrayList();
				for (int ii=0; ii<obs_src.length; ii++)
					for (int j=0; j<obs_src[0].length(); j++)
					{
						// Example: in demo 3, the '#' at column 3 of the second-last string
						// becomes the obstacle point (90, 30).
						if (obs_src[obs_src.length-1-ii].charAt(j)=='#') // the first string is the top row, so the rows are read bottom-up
							obs_points_indices.add(j,ii);
					}
				obs = new double[obs_points_indices.size()][];		
				for (int j=0; j<obs_points_indices.size(); j++)
				{
					// Each character of the map strings stands for 30 world units.
					obs[j] = new double[]{obs_points_indices.get0(j) * 30, obs_points_indices.get1(j) * 30};
				}
			}
			
			try
			{
				Pos2PosRouting simple = new Pos2PosRouting(
						obs, 					// obstacles
						obstacleBuffer, 		// obstacleBuffer
						additionalCostsBuffer, 	// additionalCostsBuffer
						cellsize, 				// cell size
						124, 					// astar flags
						costsBase, 				// additionalCostsBase
						1.1, 					// navigateLimit
						fx,fy, 					// start pos
						tx,ty 					// target pos
						);
				double[][] r = simple.getRoute();
				if (r==null) 
				{
					System.out.println("No route found");
					new debugFrame("Route", simple.gridAstar);
				}
				else
				{			
					for(int i=0; i<r.length; i++)
					{
						System.out.println(r[i][0]+"/"+r[i][1]);
					}
					// Sets the minimum curve radius to three cells and the maximum to 300 cells.
					double dist_before_turn = cellsize*3d;
					double dist_max = cellsize*300d;
					double angle_segm = 1;
					double maxTrajectoryStretch = 10d;
					double[] intArcsFactors = new double[] {1,3,5};
					double[] intCostMultiplier = new double[] {1.5,1,1};
					// first and middle trajectories with target angle, last and single trajectory without target angle
					int[] flags = new int[] {1011, 1008, 12, 12};
					TrajectorySequence run = simple.trajectoryPlanning(
							r,						// route
							fr,						// from angle
							Double.NaN,				// target angle
							dist_before_turn, 		// minCurveRadius
							dist_max, 				// maxCurveRadius
							angle_segm, 			// curveRadiusStep 
							maxTrajectoryStretch, 	// maxTrajectoryStretch
							intArcsFactors,			// arcsFactors
							intCostMultiplier,		// arcsCostMultiplier
							flags,					// flags
							flags_planning,			// flags_planning
							500,					// turnInPlaceBase,
							2,						// turnInPlaceFactor,
							100,					// backwardBase
							3);						// backwardFactor
					System.out.println("================== Trajectories");
					if (run!=null)
					{
						System.out.println(run.dumpStr());
						
						new debugFrame(demol, simple.gridAstar, simple.mapWorldPosToGrid(r));
						new debugFrame(demol, simple.gridAstar, simple.mapWorldPosToGrid(run));
					}
					else System.out.println("NO!");

				}
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("navigate error "+e);
				e.printStackTrace();
			}
		}
	}
}
