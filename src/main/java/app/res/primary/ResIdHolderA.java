package app.res.primary;

/**
 * Constant class for holding used resource ids.
 */
public final class ResIdHolderA {
	/**
	 * Compile-time constant, so callers copy the value in; changing it means recompiling them.
	 */
	public static final int focusSearch = 0x7f0800d2;
}
