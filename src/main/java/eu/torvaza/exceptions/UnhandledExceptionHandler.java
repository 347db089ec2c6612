/*
 * Uncaught-exception handler that remembers the default handler present when it is constructed and
 * forwards every uncaught exception to it unchanged.
 */
package eu.torvaza.exceptions;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler _defaultUncaughtExceptionHandler;
	
	// constructor
	public UnhandledExceptionHandler() {
		_defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		_defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }
}
