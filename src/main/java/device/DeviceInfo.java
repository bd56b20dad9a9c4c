package device;

/**
 * The screen the game draws on.
 */
public final class DeviceInfo {
	/**
	 * A fixed 176 by 208, the same size SystemScreens draws on.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 208;
}
