/*
 * Completion callback reporting success, optionally with a result object.
 */
package common;

public interface Callback {
	public void cb (boolean isSuccess);
	public default void cb (boolean isSuccess, Object obj) {}
}
