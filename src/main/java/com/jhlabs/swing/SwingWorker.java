package com.jhlabs.swing;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own once started, then finished() on the event thread.
 */
public abstract class SwingWorker {

	/**
	 * The work to do off the event thread.
	 */
	public abstract Object construct();

	/**
	 * Called on the event thread after construct() has returned or thrown.
	 */
	public void finished() {
	}

	public void start() {
		new Thread(new Runnable() {
			public void run() {
				try {
					construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		}).start();
	}
}
