/*
 * Stand-in for the maker's utility library (custom.android.net.Callback), which no registry serves:
 * the answer of a download, on the main thread; null when it failed.
 */
package custom.android.net;

public interface Callback {
	void handleMessage(Object response);
}
