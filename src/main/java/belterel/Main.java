package belterel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import belterel.mss.AsyncMotionMessageBundle;
import belterel.mss.MotionSubsystemListener;
import belterel.mss.NXTMotionSubsystem;
import belterel.util.DebugOut;
import belterel.util.DebugPainterFrame;

/**
 * Starts the motion subsystem of the simulated robot. Without arguments it is the MSS console:
 * every line typed is sent as a command, and replies and asynchronous messages are printed.
 * With arguments <tt>&lt;RobotController class&gt; [configuration ...]</tt> it runs that
 * controller; the typed lines <tt>pause</tt>, <tt>run</tt> and <tt>stop</tt> drive it, and any
 * other line goes to the MSS, whose replies and messages are printed as in the console. The
 * program ends at the end of input.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		setUp();
		RobotController controller = null;
		Robot.motionSubsystem.registerMotionListener(new Console());
		if (args.length > 0) {
			Robot.debugPainter = new DebugPainterFrame(args[0]);
			controller = startController(args);
			if (controller == null) System.exit(1);
		}
		readCommands(new BufferedReader(new InputStreamReader(System.in)), controller);
		System.exit(0);
	}

	static void setUp() {
		Robot.debugOut = new DebugOut() {
			public void println(String s) {
				System.out.println(s);
			}

			public void printStackTrace(Exception e) {
				e.printStackTrace();
			}
		};
		Robot.motionSubsystem = new NXTMotionSubsystem();
	}

	/**
	 * Prints each reply, and each asynchronous batch on one line.
	 */
	static class Console implements MotionSubsystemListener {
		public void mssResponse(ArrayList<String> response, int type) {
			for (String line : response)
				System.out.println(line);
		}

		public void mssAsyncMessages(ArrayList<String> messages, AsyncMotionMessageBundle b) {
			System.out.println(String.join(" ", messages));
		}
	}

	/**
	 * Makes the controller, configures it with the remaining arguments and starts it; returns null
	 * when it is refused.
	 */
	static RobotController startController(String[] args) {
		RobotController controller;
		try {
			controller = (RobotController) Class.forName(args[0]).getConstructor().newInstance();
			Robot.debugOut.println(controller.getDescription());
			if (args.length > 1) {
				controller.configure(String.join(" ", Arrays.asList(args).subList(1, args.length)));
			} else if (controller.requiresConfiguration()) {
				Robot.debugOut.println(args[0] + " requires a configuration");
				return null;
			}
		} catch (Exception e) {
			Robot.debugOut.printStackTrace(e);
			return null;
		}
		if (controller instanceof MotionSubsystemListener)
			Robot.motionSubsystem.registerMotionListener((MotionSubsystemListener) controller);
		startRun(controller);
		return controller;
	}

	static void readCommands(BufferedReader in, RobotController controller) throws Exception {
		String line;
		while ((line = in.readLine()) != null) {
			final String cmd = line.trim();
			if (cmd.length() == 0) continue;
			if (controller != null && cmd.equals("pause")) {
				controller.setStatePause();
				attempt(controller::pause);
			} else if (controller != null && cmd.equals("run")) {
				startRun(controller);
			} else if (controller != null && cmd.equals("stop")) {
				controller.setStateStop();
				attempt(controller::stop);
			} else {
				attempt(() -> Robot.motionSubsystem.sendCommand(cmd));
			}
		}
		if (controller != null) {
			controller.setStateStop();
			attempt(controller::stop);
		}
	}

	private static void startRun(RobotController controller) {
		controller.setStateRun();
		new Thread(() -> attempt(controller::run)).start();
	}

	private interface Step {
		void run() throws Exception;
	}

	private static void attempt(Step step) {
		try {
			step.run();
		} catch (Exception e) {
			Robot.debugOut.printStackTrace(e);
		}
	}
}
