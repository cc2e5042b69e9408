package app.res.primary;

/**
 * Constant class for holding used resource ids.
 */
public final class ResIdHolderB {
	/**
	 * Compile-time constants, so callers copy the values in; changing one means recompiling them.
	 */
	public static final int mainActivity = 0x7f1100e4;
	public static final int longCart = 0x7f1100e5;
}
