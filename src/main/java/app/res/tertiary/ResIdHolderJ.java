package app.res.tertiary;

/**
 * Constant class for holding used resource ids.
 */
public final class ResIdHolderJ {
	/**
	 * Compile-time constants, so callers copy the values in; changing one means recompiling them.
	 */
	public static final int firstResId = 0x7f09023f;
	public static final int secondResId = 0x7f090240;
	public static final int thirdResId = 0x7f0902bd;
	public static final int fourthResId = 0x7f0902be;
}
