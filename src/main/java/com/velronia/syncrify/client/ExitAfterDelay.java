package com.velronia.syncrify.client;

/**
 * Waits for 5 seconds and then exits the application.
 *
 */
final class ExitAfterDelay implements Runnable {

	ExitAfterDelay(SyncUpdate main) {
	}

	public final void run() {
		try {
			Thread.sleep(1000 * 5);
		} catch (InterruptedException e) {
		}
		System.exit(0);
	}

}
