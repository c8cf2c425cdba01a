package belterel.util;

import belterel.Robot;

/**
 * This is a class for doing all kinds of computations on positions. Abstracted
 * in this class are functions as 'compute the ultrasonic points of a robot pose', while
 * other functions just do utility functions like reducing an angle to the range -PI..PI.
 */
public class GeomUtil {
	/**
	 * Collinearity threshold for circleCenterFromThreePoints.
	 */
	private static final double EPSILON = 1E-20;
	/**
	 * In interpolatePose, positions closer than this or headings closer than EPSILON_ANG radians
	 * take the linear path.
	 */
	private static final double EPSILON_XY = 1E-3;
	private static final double EPSILON_ANG = 1E-6;
	
	/**
	 * Determine the theoretical odometry values of a given pose.
	 * @param curX  The current x-position.
	 * @param curY  The current y-position.
	 * @param curTheta  The current theta, in motion-server-coordinate angles.
	 * @param newX  The new x-position.
	 * @param newY  The new y-position.
	 * @param newTheta  The new theta, in motion-server-coordinate angles.
	 * @return The left and right odometry values.
	 */
	public static double[] odoValues(double curX,double curY, double curTheta, double newX, double newY, double newTheta) {
		// Both headings are converted to reduced Nav angles in radians before they are subtracted.
		curTheta=mssAngle2NavAngle(curTheta);
		newTheta=mssAngle2NavAngle(newTheta);
		// The negated sine gives the inverse rotation, so the displacement is expressed in the
		// current pose's frame.
		double aY = -Math.sin(curTheta);
		double aX = Math.cos(curTheta);
		
		//	rotation into the local frame of the current pose
		double[][] m = Matrix.rotationMatrix2D(aY,aX);
		
		// Both inputs already lie in -PI..PI, so their difference needs only one reduction to take
		// the short way round.
		double da = reduceAngle(newTheta-curTheta);
		
		//	express the displacement in the local frame
		double[] pointGlobal = new double[]{newX-curX,newY-curY};
		double[] pointLocal = Matrix.multiply(m, pointGlobal);
		
		double forwardDist = pointLocal[0];
		double leftDist = pointLocal[1];
		
		//	hardly any sideways offset: drive straight and turn on the spot
		if (Math.abs(leftDist)<1) {
			double directDistance = Math.hypot(newX-curX,newY-curY);
			// A negative distance means the robot drives backward.
			if (forwardDist<0) directDistance=-directDistance;
			// Turning by da adds the same amount to one wheel and subtracts it from the other; da
			// 0.1 gives about 1.57 per wheel.
			double ticksPlus = Robot.trackWidth/2*da;
			double ticksLeft = directDistance-ticksPlus;
			double ticksRight = directDistance+ticksPlus;
			return new double[]{ticksLeft,ticksRight};
		}
		
		//	signed radius of the arc through both positions
		double leftFactorHalf = 0.5*(forwardDist*forwardDist/leftDist+leftDist);
		
		double ticksLeft,ticksRight;
		double arcSize;		
		// A negative radius bends the arc the other way, so the atan2 arguments and the wheel
		// offsets flip sign to match.
		if (leftFactorHalf<0) {
			arcSize = Math.atan2(forwardDist, -leftFactorHalf+leftDist);
			// centeredDa is the heading change still needed after the arc's own rotation, made up
			// by turning in place.
			double centeredDa = reduceAngle(da+arcSize);
			ticksLeft = (-leftFactorHalf+Robot.trackWidth/2)*arcSize-Robot.trackWidth/2*centeredDa;
			ticksRight = (-leftFactorHalf-Robot.trackWidth/2)*arcSize+Robot.trackWidth/2*centeredDa;
		} else {
			arcSize = Math.atan2(forwardDist, leftFactorHalf-leftDist);
			double centeredDa = reduceAngle(da-arcSize);
			ticksLeft = (leftFactorHalf-Robot.trackWidth/2)*arcSize-Robot.trackWidth/2*centeredDa;
			ticksRight = (leftFactorHalf+Robot.trackWidth/2)*arcSize+Robot.trackWidth/2*centeredDa;
		}
			
		return new double[]{ticksLeft,ticksRight};
	}
	
	/**
	 * Computes the locations of the three tactile points on a robot.
	 * @param curX  The center x-location of the robot.
	 * @param curY  The center y-location of the robot.
	 * @param curTheta  The center theta of the robot, in degrees.
	 * @return A two-dimensional double array, where the first index is the index of the tactile point,
	 * and the second index is x for 0, y for 1.
	 */
	public static double[][] computeTactilePoints(double curX,double curY, double curTheta) {
		// Theta is in degrees with 0 along +y; forward offsets use (sin, cos).
		double curThetaR = curTheta*Robot.PIDIV180;
		double S = Math.sin(curThetaR);
		double C = Math.cos(curThetaR);
		// Offsets of 15.25 across and 15.2 ahead are rotated by the heading; at theta 0, la is
		// (x+15.25, y+15.2) and ra is (x-15.25, y+15.2).
		double dlax = Robot.taktileWidth/2*C+Robot.taktileDist*S;
		double dlay = -Robot.taktileWidth/2*S+Robot.taktileDist*C;
		double drax = -Robot.taktileWidth/2*C+Robot.taktileDist*S;
		double dray = Robot.taktileWidth/2*S+Robot.taktileDist*C;
		double lax = curX+dlax;
		double lay = curY+dlay;
		double rax = curX+drax;
		double ray = curY+dray;
		// Points are ordered ra, then the midpoint, then la.
		double[][] results = new double[][]{
			{rax,ray},
			{(rax+lax)/2d,(ray+lay)/2d},
			{lax,lay},
		};
		return results;
	}
	/**
	 * Computes the locations of the ultrasonic points on a robot.
	 * @param curX  The current x-position.
	 * @param curY  The current y-position.
	 * @param curTheta  The current theta in degrees.
	 * @param forwardDistance  The distance to check at.
	 * @param numSonars  The number of points to compute, at least 2.
	 * @return A two-dimensional double array, where the first index is the index of the ultrasonic point,
	 * and the second index is x for 0, y for 1.
	 */
	public static double[][] computeUltrasonicPoints(double curX,double curY, double curTheta, double forwardDistance, int numSonars) {
		if (numSonars<2) throw new IllegalArgumentException("computeUltrasonicPoints requires at least 2 points, but got "+numSonars);		
		forwardDistance *= Robot.cosUsAlpha;
		
		double curThetaR = curTheta*Robot.PIDIV180;
		double S = Math.sin(curThetaR);
		double C = Math.cos(curThetaR);
		// The sonar origin sits 13.5 ahead of the center along the heading.
		double dSonarX = Robot.usDist*S;
		double dSonarY = Robot.usDist*C;
		
		double sonarX = curX+dSonarX;
		double sonarY = curY+dSonarY;
		
		double[][] points = new double[numSonars][];
		double spreadAngle = Robot.usSensingAngle*Robot.PIDIV180;
		for(int i=0;i<numSonars;i++) {
			//	spread the points evenly over the sonar cone
			double a = curThetaR-spreadAngle/2+spreadAngle*i/(numSonars-1);
			double s = Math.sin(a);
			double c = Math.cos(a);
			points[i]=new double[]{sonarX+forwardDistance*s,sonarY+forwardDistance*c};
		}
		return points;
	}
	
	/**
	 * Takes the degree delta between two angles.
	 * @param angle0  The first angle.
	 * @param angle1  The second angle (to subtract from the first).
	 * @return The difference between angle0 and angle1, corrected for wrap-around (so -170 degrees - 170 degrees = 20 degrees)
	 */
	public static double degreeDelta(double angle0,double angle1) {
		double diff = angle0-angle1;
		// Wraps only once, so inputs must differ by less than 540 degrees; -170 minus 170 gives
		// -340, which becomes 20.
		if (diff>180) {
			diff-=360;
		} else if (diff<-180) {
			diff+=360;
		}
		return diff;
	}
	/**
	 * Reduces a given angle in radians by one full turn if it lies outside -PI..+PI.
	 * @param angle  The angle to reduce it's value from.
	 * @return The angle of representing that angle between -PI and +PI.
	 */
	public static double reduceAngle(double angle) {
		// At most one turn is added or removed, so only inputs within -3PI..3PI come back inside
		// -PI..PI.
		if (angle < -Math.PI) {
			angle += 2 * Math.PI;
		} else if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		}
		return angle;
	}
	
	/**
	 * Transforms a Motion Server System-angle in degrees to a reduced Nav-angle in radians.
	 * @param mssAngle  An angle in the motion server system.
	 * @return The angle corresponding to this angle in a correctly reduced Nav-angle.
	 */
	public static double mssAngle2NavAngle(double mssAngle) {
		// Nav angles run opposite to MSS angles and are offset by 90 degrees: MSS 0 gives Nav
		// PI/2, and MSS 90 gives Nav 0.
		return reduceAngle((90-mssAngle)*Robot.PIDIV180);
	}
	/**
	 * Transforms a Nav-angle to it's Motion Server System-equivalent.
	 * @param navAngle an angle in the Nav
	 * 	system.
	 * @return The angle corresponding to this angle in the Motion Server System, in degrees.
	 */
	public static double navAngle2MSSAngle(double navAngle) {
		double reducedMSSAngle = reduceAngle(navAngle);
		// The result is not wrapped and lies in -90..270 degrees.
		return 90-reducedMSSAngle*Robot.C180DIVPI;
	}
	
	/**
	 * Returns the center of a circle through three points.
	 * @param ax The first point's x-coordinate.
	 * @param ay The first point's y-coordinate.
	 * @param bx The second point's x-coordinate.
	 * @param by The second point's y-coordinate.
	 * @param cx The third point's x-coordinate.
	 * @param cy The third point's y-coordinate.
	 * @return The centre of a circle going through three points.	
	 */
	public static double[] circleCenterFromThreePoints(double ax,double ay,double bx,double by,double cx,double cy) {
		final double ax2 = ax*ax,ay2=ay*ay,bx2=bx*bx,by2=by*by,cx2=cx*cx,cy2=cy*cy;
		final double bax = bx-ax;
		final double cax = cx-ax;
		final double bay = by-ay;
		final double cay = cy-ay;
		// denx and deny are the same cross product with opposite sign; a value near zero means the
		// points are collinear.
		final double denx = bax*cay-cax*bay;
		final double deny = bay*cax-cay*bax;
		if ( (Math.abs(denx)<EPSILON) || (Math.abs(deny)<EPSILON) ) throw new RuntimeException("Cannot compute a circle of three points in a line");
		final double x = ((-ay2+by2-ax2+bx2)*cay-(-ay2+cy2-ax2+cx2)*bay) / denx / 2d;
		final double y = ((-ax2+bx2-ay2+by2)*cax-(-ax2+cx2-ay2+cy2)*bax) / deny / 2d;
		return new double[]{x,y};
	}
	
	/**
	 * Returns the intersection points of two circles.
	 * @param x0 The x-coordinate of the center of the first circle.
	 * @param y0 The y-coordinate of the center of the first circle.
	 * @param r0 The radius of the first circle.
	 * @param x1 The x-coordinate of the center of the second circle.
	 * @param y1 The y-coordinate of the center of the second circle.
	 * @param r1 The radius of the second circle.
	 * @return Two points which intersect, or null if the circles do not intersect.	
	 */
	public static double[][] intersectTwoCircles(double x0,double y0, double r0,double x1,double y1, double r1) {
		double dx = x1-x0;
		double dy = y1-y0;
		// Equal centers give d of 0, and the divisions then yield NaN coordinates rather than
		// null.
		double d = Math.hypot(dx,dy);
		double udx = dx/d;
		double udy = dy/d;
		
		// Distance from the first center to the chord midpoint along the center line; centers 6
		// apart with radii 5 and 5 give 3, and h gives 4.
		double chordDist = ( d*d + r0*r0 - r1*r1 ) / 2 / d;
		double h2 = r0*r0 - chordDist*chordDist;
		if (h2<0) return null;
		double h = Math.sqrt(h2);		
		double bux = udx*chordDist;
		double buy = udy*chordDist;
		double vux = udx*h;
		double vuy = udy*h;
		
		// The perpendicular (udy, -udx) puts the two points on either side of the center line;
		// touching circles return the same point twice.
		double[] p2a = new double[]{x0+bux+vuy,y0+buy-vux};
		double[] p2b = new double[]{x0+bux-vuy,y0+buy+vux};
		
		return new double[][]{p2a,p2b};
		
	}
	
	
	/**
	 * Given start and end poses in 2D space, interpolates between them along a circle arc
	 * and returns an array of new x, new y, and new theta.
	 * @param x0 The start x-coordinate.
	 * @param y0 The start y-coordinate.
	 * @param theta0 The start theta; in radians.
	 * @param x1 The final x-coordinate.
	 * @param y1 The final y-coordinate.
	 * @param theta1 The final theta; in radians.
	 * @param diff The value between 0 and 1 at which to compute the interpolated value.
	 * @return An array with as first component x, second component y, and third component theta.
	 */
	public static double[] interpolatePose(double x0,double y0,double theta0, double x1,double y1,double theta1, double diff) {
		//	trivial cases: same position or no rotation, interpolate linearly
		if ((Math.abs(x0-x1)<EPSILON_XY && Math.abs(y0-y1)<EPSILON_XY) || Math.abs(reduceAngle(theta0-theta1))<EPSILON_ANG) {
			// Neither case defines an arc, so x, y and theta are blended linearly, theta the short
			// way round.
			return new double[]{x0+diff*(x1-x0),y0+diff*(y1-y0),theta0+diff*reduceAngle(theta1-theta0)};
		}
		
		double aY=Math.sin(theta0);
		double aX=Math.cos(theta0);
		final double[][] m = Matrix.rotationMatrix2D(aY,aX);
		// mRev rotates the end point into the start frame, and m rotates the arc offset back out.
		final double[][] mRev = Matrix.rotationMatrix2D(-aY,aX);
		final double[] posStartRot = Matrix.multiply(mRev,new double[]{x1-x0,y1-y0});
		
		// The heading turns the short way round, e.g. from 3 to -3 by 2PI-6.
		final double dTheta = reduceAngle(theta1-theta0);
		// Same signed arc radius as in odoValues; a local offset of (3, 1) gives 5.
		final double r = 0.5*(posStartRot[0]*posStartRot[0]/posStartRot[1]+posStartRot[1]);
		
		// The circle of radius r that is tangent to the start heading reaches the end point after
		// the sweep 2*atan2(y, x), taken modulo 2PI as near to dTheta as possible, so that an arc
		// driven backward goes the short way too. The position advances in proportion to diff
		// along that sweep, and the heading along dTheta, so at diff 1 both are the end pose.
		final double posAngle = dTheta+reduceAngle(2*Math.atan2(posStartRot[1],posStartRot[0])-dTheta);
		final double curAngle = diff*dTheta;
		final double curPosX = r*Math.sin(diff*posAngle);
		final double curPosY = r*(1d-Math.cos(diff*posAngle));
		final double[] curPos = Matrix.multiply(m,new double[]{curPosX,curPosY});
		return new double[]{curPos[0]+x0,curPos[1]+y0,curAngle+theta0};
	}
	/**
	 * Takes the current velocity and angular velocity, and from that (and the given t) computes the new position.
	 * The center of the robot location is used as basis.
	 * @param x0  The current x-position.
	 * @param y0  The current y-position.
	 * @param a0  The current angle, in radians.
	 * @param aV  The current velocity.
	 * @param aO  The current angular velocity.
	 * @param t  The time difference.
	 * @return A double array with three indices (x,y,rot)
	 */
	public static double[] extrapolatePose(double x0,double y0, double a0, double aV,double aO, double t) {
		// A near-zero turn rate would make r = aV/aO blow up, so the robot moves straight instead.
		if (Math.abs(aO)<1E-6) {
			return new double[]{x0+aV*t*Math.cos(a0),y0+aV*t*Math.sin(a0),a0+aO*t};
		}		
		//	drive along a circle arc with radius r
		double r = aV/aO;
		double aY=Math.sin(a0);
		double aX=Math.cos(a0);
		double[][] m = Matrix.rotationMatrix2D(aY,aX);
		
		double angle = aO*t;
		double dX = r*Math.sin(aO*t);
		double dY = r*(1d-Math.cos(aO*t));
		double[] vAdd = new double[]{dX,dY};
		double[] vNewRot = Matrix.multiply(m,vAdd);

		return new double[]{vNewRot[0]+x0,vNewRot[1]+y0,a0+angle};
	}
}
