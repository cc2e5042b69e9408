package app.res.secondary;

/**
 * Constant class for holding used resource ids.
 */
public final class ResIdHolderD {
	/**
	 * Compile-time constants, so callers copy the values in; changing one means recompiling them.
	 */
	public static final int firstResId = 0x7f0c00b8;
	public static final int secondResId = 0x7f0c00d6;
}
