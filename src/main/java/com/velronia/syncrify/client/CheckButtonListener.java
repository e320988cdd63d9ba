package com.velronia.syncrify.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the update check when the button is pressed
 *
 */
final class CheckButtonListener implements ActionListener {
	private SyncUpdate main;

	CheckButtonListener(SyncUpdate dialog) {
		main = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		main.checkForUpdates();
	}
	
}
