package belterel;

/**
 * Subclasses provide run and stop, while the state setters and queries are final and driven from
 * outside.
 */
public abstract class RobotController {

	// 1 = running, 2 = paused, 3 = stopped, -1 before any state was set
	private int state = -1;

	public String getDescription() {
		// Uses the runtime class name, so subclasses get their own name without overriding.
		return "Robot controller " + this.getClass().getName();
	}

	// per default a RobotController is not configurable

	public boolean requiresConfiguration() {
		return false;
	}

	public void configure(String conf) throws IllegalArgumentException {
		// Always throws. A subclass that returns true from requiresConfiguration must also
		// override configure, or the message will say so.
		if (requiresConfiguration())
			throw new IllegalArgumentException("Robot controller " + this.getClass().getName() + " is not able to process a configuration, even though a configuration is required - the developer should override configure()");
		throw new IllegalArgumentException("Robot controller " + this.getClass().getName() + " does not accept a configuration");
	}

	public final void setStateRun() {
		// Each setter replaces the state, so exactly one of isRunning, isPaused and isStopped can
		// be true. Before any setter, all three are false.
		state = 1;
	}

	public final void setStatePause() {
		state = 2;
	}

	public final void setStateStop() {
		state = 3;
	}

	public abstract void run() throws Exception;

	/**
	 * Unless overridden, pausing does the same as stopping.
	 */
	public void pause() throws Exception {
		// pause just calls stop by default (not very smart, eh?)
		stop();
	}

	public abstract void stop() throws Exception;

	public final boolean isRunning() {
		return state == 1;
	}

	public final boolean isPaused() {
		return state == 2;
	}

	public final boolean isStopped() {
		return state == 3;
	}

}
