package callback;

/**
 * Listener type kept by CallbackHolder.
 */
public interface Callback {
}
