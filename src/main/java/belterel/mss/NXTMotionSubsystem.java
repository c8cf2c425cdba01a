package belterel.mss;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import lejos.pc.comm.NXTConnector;

import belterel.Robot;
import belterel.util.GeomUtil;

/**
 * The motion subsystem of the Tetrix robot, reached through an NXTConnector. Commands are sent
 * without waiting for their answer; a reader thread hands replies and asynchronous messages to the
 * registered listeners and keeps every position bundle for the estimate methods.
 */
public class NXTMotionSubsystem implements MotionSubsystem {

	/**
	 * Tetrix sends a position at least once per periodic cycle, which is 1000 ms at the longest,
	 * so no estimate reaches further beyond the last position than that.
	 */
	private static final long MAX_EXTRAPOLATION_MS = 1000;

	// indices into a kept state
	private static final int TIME = 0, X = 1, Y = 2, ANG = 3, TSPEED = 4, ASPEED = 5, T2SPEED = 6, A2SPEED = 7, DIST = 8;

	private DataOutputStream dos;
	private DataInputStream dis;
	private CopyOnWriteArrayList<MotionSubsystemListener> listeners = new CopyOnWriteArrayList<MotionSubsystemListener>();
	private ArrayList<double[]> states = new ArrayList<double[]>();

	public NXTMotionSubsystem() {
		NXTConnector connector = new NXTConnector();
		connector.connectTo("NXT");
		dos = new DataOutputStream(connector.getOutputStream());
		dis = new DataInputStream(connector.getInputStream());
		Thread reader = new Thread("NXTMotionSubsystem reader") {
			@Override
			public void run() {
				try {
					while (true)
						receive();
				} catch (IOException e) {
					// the robot has shut down
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Writes the command in the layout jr.cli.CommandReceiver reads: an int length, then each char
	 * as two bytes.
	 */
	public synchronized void sendCommand(String cmd) throws Exception {
		dos.writeInt(cmd.length());
		dos.writeChars(cmd);
		dos.flush();
	}

	public void registerMotionListener(MotionSubsystemListener l) {
		listeners.add(l);
	}

	/**
	 * Reads one answer: a boolean (true for the reply to a command, false for an asynchronous
	 * batch), an int count, then that many strings.
	 */
	private void receive() throws IOException {
		boolean reply = dis.readBoolean();
		int count = dis.readInt();
		ArrayList<String> lines = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			int len = dis.readInt();
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < len; j++)
				sb.append(dis.readChar());
			lines.add(sb.toString());
		}
		if (reply) {
			String first = (lines.isEmpty() ? "" : lines.get(0));
			int type = (first.equals("OK") ? MotionSubsystemListener.RESPONSE_TYPE_OK
					: first.startsWith("FAILURE") ? MotionSubsystemListener.RESPONSE_TYPE_FAILURE
					: MotionSubsystemListener.RESPONSE_TYPE_OTHERS);
			for (MotionSubsystemListener l : listeners) {
				try {
					l.mssResponse(lines, type);
				} catch (Exception e) {
					Robot.debugOut.printStackTrace(e);
				}
			}
			return;
		}
		// lines that are no motion messages, such as Tetrix's exception dump, are only printed
		ArrayList<String> messages = new ArrayList<String>();
		for (String line : lines) {
			try {
				new AsyncMotionMessage(line);
				messages.add(line);
			} catch (RuntimeException e) {
				Robot.debugOut.println(line);
			}
		}
		if (messages.isEmpty()) return;
		AsyncMotionMessageBundle bundle = new AsyncMotionMessageBundle(messages);
		if (bundle.containsPos())
			keepState(bundle);
		for (MotionSubsystemListener l : listeners) {
			try {
				l.mssAsyncMessages(messages, bundle);
			} catch (Exception e) {
				Robot.debugOut.printStackTrace(e);
			}
		}
	}

	private synchronized void keepState(AsyncMotionMessageBundle b) {
		double[] s = new double[] {System.currentTimeMillis(), b.getDouble(AsyncMotionMessage.X), b.getDouble(AsyncMotionMessage.Y),
				b.getDouble(AsyncMotionMessage.ANG), b.getDouble(AsyncMotionMessage.TSPEED), b.getDouble(AsyncMotionMessage.ASPEED),
				b.getDouble(AsyncMotionMessage.T2SPEED), b.getDouble(AsyncMotionMessage.A2SPEED), 0};
		if (!states.isEmpty()) {
			double[] last = states.get(states.size() - 1);
			s[DIST] = last[DIST] + Math.hypot(s[X] - last[X], s[Y] - last[Y]);
		}
		states.add(s);
	}

	public double[] estimatePosition(long atTime) {
		return estimatePosition(atTime, false, false, null);
	}

	public double[] estimatePastPosition(long atTime) {
		return estimatePosition(atTime, true, false, null);
	}

	public double[] estimateFuturePosition(long until) {
		return estimatePosition(until, false, true, null);
	}

	public synchronized double[] estimatePosition(long atTime, boolean pastEstimateAllowed, boolean futureEstimateAllowed, long[] time) {
		if (states.isEmpty()) return null;
		double[] first = states.get(0);
		double[] last = states.get(states.size() - 1);
		double[] result;
		long t = atTime;
		if (atTime >= first[TIME] && atTime <= last[TIME]) {
			int i = states.size() - 1;
			while (states.get(i)[TIME] > atTime) i--;
			double[] s1 = states.get(i);
			double[] s2 = (i + 1 < states.size() ? states.get(i + 1) : s1);
			double f = (s2 == s1 ? 0 : (atTime - s1[TIME]) / (s2[TIME] - s1[TIME]));
			double[] pose = GeomUtil.interpolatePose(s1[X], s1[Y], GeomUtil.mssAngle2NavAngle(s1[ANG]), s2[X], s2[Y],
					GeomUtil.mssAngle2NavAngle(s2[ANG]), f);
			result = standardState(s1, atTime, pose, s1[TSPEED] + f * (s2[TSPEED] - s1[TSPEED]),
					s1[ASPEED] + f * (s2[ASPEED] - s1[ASPEED]), s1[DIST] + f * (s2[DIST] - s1[DIST]), s1, s2);
		} else if (atTime > last[TIME] && futureEstimateAllowed) {
			t = Math.min(atTime, (long) last[TIME] + MAX_EXTRAPOLATION_MS);
			double[] pose = GeomUtil.extrapolatePose(last[X], last[Y], GeomUtil.mssAngle2NavAngle(last[ANG]), last[TSPEED],
					-last[ASPEED] * Robot.PIDIV180, (t - last[TIME]) / 1000.0);
			double[] before = states.get(Math.max(0, states.size() - 2));
			result = standardState(last, t, pose, last[TSPEED], last[ASPEED],
					last[DIST] + Math.hypot(pose[0] - last[X], pose[1] - last[Y]), before, last);
		} else if (pastEstimateAllowed) {
			double[] s = (atTime < first[TIME] ? first : last);
			t = (long) s[TIME];
			result = standardState(s, t, new double[] {s[X], s[Y], GeomUtil.mssAngle2NavAngle(s[ANG])}, s[TSPEED], s[ASPEED], s[DIST], s, s);
		} else {
			return null;
		}
		if (time != null) time[0] = t;
		return result;
	}

	/**
	 * Builds the 12 values of a standard state event at time t from a pose {x, y, Nav angle};
	 * latest is the latest state at or before t, s1 and s2 are the states the accelerations come
	 * from.
	 */
	private static double[] standardState(double[] latest, long t, double[] pose, double travelSpeed, double rotateSpeed, double distance, double[] s1, double[] s2) {
		double dt = (t - latest[TIME]) / 1000.0;
		double alpha = mssDegrees(GeomUtil.navAngle2MSSAngle(pose[2]));
		double alpha2 = mssDegrees(latest[ANG] + latest[A2SPEED] * dt);
		double accelTime = (s2[TIME] - s1[TIME]) / 1000.0;
		return new double[] {pose[0], pose[1], alpha, alpha2,
				(travelSpeed < 0 ? mssDegrees(alpha + 180) : alpha),
				(latest[T2SPEED] < 0 ? mssDegrees(alpha2 + 180) : alpha2),
				distance, latest[DIST] + Math.abs(latest[T2SPEED]) * dt,
				travelSpeed, rotateSpeed,
				(accelTime > 0 ? (s2[TSPEED] - s1[TSPEED]) / accelTime : 0),
				(accelTime > 0 ? (s2[ASPEED] - s1[ASPEED]) / accelTime : 0)};
	}

	// turns an angle in degrees into -180..180
	private static double mssDegrees(double a) {
		a = a % 360;
		if (a > 180) a -= 360;
		else if (a < -180) a += 360;
		return a;
	}
}
