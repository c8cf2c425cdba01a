package sim;

/**
 * Stand-in for the simulator's speaker, a device this project does not rebuild: it only records
 * whether the motor sound would be on.
 */
public class Sound {

	private static boolean motorSoundOn = false;

	public static void startMotorSound() {
		motorSoundOn = true;
	}

	public static void stopMotorSound() {
		motorSoundOn = false;
	}
}
