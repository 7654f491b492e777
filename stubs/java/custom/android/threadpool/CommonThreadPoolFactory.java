/*
 * Stand-in for the maker's utility library (custom.android.threadpool), which no registry serves:
 * one shared background executor.
 */
package custom.android.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonThreadPoolFactory {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public static ExecutorService getDefaultExecutor() {
		return EXECUTOR;
	}
}
