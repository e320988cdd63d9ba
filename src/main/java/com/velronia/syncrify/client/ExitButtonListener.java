/*
 * Ends the whole process with System.exit(0) when the dialog's exit button is pressed, rather than
 * only closing the dialog.
 */
package com.velronia.syncrify.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exit the app
 *
 */
final class ExitButtonListener implements ActionListener {

	ExitButtonListener(SyncUpdate main) {
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
	
}
