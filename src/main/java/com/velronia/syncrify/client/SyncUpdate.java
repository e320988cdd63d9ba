/*
 * Swing dialog that checks a server for a newer client build and downloads the upgrade files into
 * the install or data directory. main builds the dialog and either shows it or, with -autoRun,
 * calls checkForUpdates directly and exits five seconds later. checkForUpdates compares
 * ClientConfig's build number with BuildNumberFetcher's answer, fetches a task list and passes
 * each valid UpdateTask to downloadTask, which maps placeholders to real directories, refuses
 * targets outside them and saves the file with HttpDownloader. Messages go to the log area in
 * dialog mode and to Logger in autoRun mode.
 */
package com.velronia.syncrify.client;

import com.velronia.core.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/**
 * Checks the server for a newer client build and downloads the files of the upgrade.
 *
 */
public class SyncUpdate extends JDialog {

	private JTextArea logArea;
	private JTextField urlField;
	private JButton checkButton;
	private JButton exitButton;
	/**
	 * Set from the -autoRun argument; when true the dialog is never shown, so logError and
	 * logMessage write to Logger instead of the text area, and the process exits after the check.
	 */
	private boolean autoRun = false;

	public static void main(String[] args) {
		SyncUpdate dialog = new SyncUpdate();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-autoRun")) {
				dialog.autoRun = true;
			}
		}

		// Runs before the first MessageBundle.getInstance call below, which creates the bundle and
		// fixes its locale for the rest of the run.
		new com.velronia.syncrify.common.StartupInitializer().initialize();

		setLookAndFeel();
		dialog.setLayout(new BorderLayout());
		JPanel northPanel = new JPanel();
		JLabel title = new JLabel(MessageBundle.getInstance().getMessage("LBL_BACKUP_CLIENT_UPDATER"));
		title.setFont(new Font("Arial", Font.BOLD, 14));
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);
		northPanel.setLayout(fl);
		northPanel.add(title);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(fl);
		JLabel urlLabel = new JLabel(MessageBundle.getInstance().getMessage("LBL_REMOTE_URL"));
		dialog.urlField = new JTextField();
		dialog.urlField.setPreferredSize(new Dimension(425, 20));
		// Prefilled with the server URL used by most loaded profiles, or empty when there are
		// none.
		dialog.urlField.setText(mostFrequentServerUrl());

		JLabel logLabel = new JLabel(MessageBundle.getInstance().getMessage("LBL_STATUS"));
		dialog.logArea = new JTextArea();
		dialog.logArea.setEditable(false);
		dialog.logArea.setFont(new Font("Courier New", Font.PLAIN, 12));
		JScrollPane scrollLogArea = new JScrollPane(dialog.logArea);
		scrollLogArea.setPreferredSize(new Dimension(425, 70));

		inputPanel.add(urlLabel);
		inputPanel.add(dialog.urlField);
		inputPanel.add(logLabel);
		inputPanel.add(scrollLogArea);
		inputPanel.setBorder(new EtchedBorder());

		JPanel southPanel = new JPanel();
		dialog.checkButton = new JButton(MessageBundle.getInstance().getMessage("BTN_CHECK"));
		dialog.exitButton = new JButton(MessageBundle.getInstance().getMessage("BTN_EXIT"));
		dialog.exitButton.setPreferredSize(new Dimension(120, 25));
		dialog.checkButton.setPreferredSize(new Dimension(120, 25));
		dialog.checkButton.addActionListener(new CheckButtonListener(dialog));
		dialog.exitButton.addActionListener(new ExitButtonListener(dialog));
		dialog.setButtonIcon(dialog.exitButton, "images/cross.gif");
		dialog.setButtonIcon(dialog.checkButton, "images/updates.gif");
		southPanel.add(dialog.checkButton);
		southPanel.add(dialog.exitButton);

		dialog.add(northPanel, BorderLayout.NORTH);
		dialog.add(inputPanel, BorderLayout.CENTER);
		dialog.add(southPanel, BorderLayout.SOUTH);
		dialog.setSize(450, 250);
		Utils.centerWindow(dialog, null);

		try {
			// A missing icon resource only leaves the default icon; the exception is swallowed.
			ImageIcon ii = new ImageIcon(ClassLoader.getSystemResource("images/appicon.gif"));
			dialog.setIconImage(ii.getImage());
		} catch (Exception e) {
		}
		if (dialog.autoRun) {
			dialog.checkForUpdates();
		} else {
			dialog.setVisible(true);
		}

	}

	/**
	 * An empty URL stops here with an error before Utils.setBusy is called, so there is nothing to
	 * reset.
	 */
	protected final void checkForUpdates() {
		if (urlField.getText().trim().length() == 0) {
			logError(MessageBundle.getInstance().getMessage("ERROR_INVALID_URL"));
			return;
		}
		Utils.setBusy(this, true);
		// Plan of action
		// 1. Check if build number of the current binaries is less than the
		// one being reported by the server.
		// 2. In case it is - then fetch a list of tasks from the server and
		// download the file of each task

		BuildNumberFetcher fetcher = new BuildNumberFetcher();
		int currentBuild = ClientConfig.getInstance().getBuildNumber();
		int newBuild = fetcher.fetchBuildNumber(urlField.getText());
		// A result of 0 is logged but the method goes on; since 0 can never exceed the current
		// build, the upgrade branch is skipped and the no-upgrade message follows.
		if (newBuild == 0) {
			logError(MessageBundle.getInstance().getMessage("ERROR_UNABLE_TO_CONNECT"));
		}

		// Example: current 600 and server 610 trigger an upgrade; current 610 and server 610 do
		// not, and a current build below 555, including 0 from a missing config value, never
		// upgrades.
		boolean upgradeRequired = (currentBuild >= 555) && (currentBuild < newBuild);
		if (upgradeRequired) {
			try {
				String url = urlField.getText() + "/app?operation=dnci&type=ftl";
				HttpDownloader httpDownloader = new HttpDownloader();
				String taskList = httpDownloader.fetchText(url);
				LineNumberReader reader = new LineNumberReader(new StringReader(taskList));
				String line;
				// Each non-blank line is one task; lines with fewer than three '|' fields are
				// invalid and skipped, and a failed file does not stop the rest.
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() != 0) {
						UpdateTask task = new UpdateTask(line);
						if (task.isValid()) {
							downloadTask(task);
						}
					}
				}
			} catch (IOException ex) {
				logError("Unable to fetch task list for update. " + ex.getMessage());
			}
			// Disabled after any upgrade attempt, even if some downloads failed, so the same
			// dialog cannot start a second upgrade.
			checkButton.setEnabled(false);
		} else {
			logMessage("Latest version is being used on the client. No upgrade required.");
		}
		Utils.setBusy(this, false);

		// ExitAfterDelay runs on its own thread and calls System.exit(0) after sleeping five
		// seconds.
		if (autoRun) {
			ExitAfterDelay exitAfterDelay = new ExitAfterDelay(this);
			Thread t = new Thread(exitAfterDelay);
			t.start();
		}
	}

	private void setButtonIcon(AbstractButton button, String imagePath) {
		try {
			ImageIcon ii = new ImageIcon(ClassLoader.getSystemResource(imagePath));
			button.setIcon(ii);
		} catch (Exception e) {
			com.velronia.core.util.log.Logger.log(30000, this, "Error loading " + imagePath + " file");
		}

	}

	private void logError(String message) {
		if (!autoRun) {
			logArea.append("ERROR: " + message + Utils.NEW_LINE);
		} else {
			com.velronia.core.util.log.Logger.log(40000, this, message);
		}
	}

	private void logMessage(String message) {
		if (!autoRun) {
			logArea.append(message + Utils.NEW_LINE);
		} else {
			com.velronia.core.util.log.Logger.log(20000, this, message);
		}
	}

	private void downloadTask(UpdateTask task) {
		String urlToGet = urlField.getText() + task.getUrlSuffix();
		String installPath = task.getInstallPath();
		String fileName = task.getFileName();
		String os = "";

		// Windows and Linux map $INSTALL_DIR/ to the working directory plus separator; any other
		// OS logs an error and maps it to an empty string, leaving a path relative to the working
		// directory.
		if (!lib.common.sys.os.OsInfo.isWindows()) {
			os = System.getProperty("os.name").toLowerCase();
			boolean valid = (os.indexOf("inux") >= 0);
			if (!valid) {
				com.velronia.core.util.log.Logger.log(40000, this, "OS either neither Windows or Linux");
				os = "";
			} else {
				os = System.getProperty("user.dir") + Utils.FILE_SEPARATOR;
			}
		} else {
			os = System.getProperty("user.dir") + Utils.FILE_SEPARATOR;
		}

		// Example: with user.dir /opt/app, a "/" separator, install path "$INSTALL_DIR/lib/" and
		// file name "a.jar", the target becomes /opt/app/lib/a.jar.
		installPath = Utils.replace(installPath, "$INSTALL_DIR/", os);
		installPath = Utils.replace(installPath, "$DATA_DIR/", SyncrifyHomeDir.getInstance().getHomeDirectory());
		File file = new File(installPath + fileName);

		// The target must resolve inside the working directory or the data directory; one that
		// resolves elsewhere, for example through "..", is logged as failed and skipped without
		// downloading.
		if (!isInsideBase(file, System.getProperty("user.dir"))
				&& !isInsideBase(file, SyncrifyHomeDir.getInstance().getHomeDirectory())) {
			logError(file.getAbsolutePath() + " - " + MessageBundle.getInstance().getMessage("LBL_FAILED"));
			com.velronia.core.util.log.Logger.log(40000, this, "Install location outside of the install and data directories: "
					+ file.getAbsolutePath() + ", URL = " + urlToGet);
			return;
		}

		HttpDownloader httpDownloader = new HttpDownloader();
		try {
			// downloadToFile returns false for a response outside 200-299 and throws IOException
			// when the connection fails; both are reported the same way, as a failed file.
			if (httpDownloader.downloadToFile(file, urlToGet)) {
				logMessage(file.getAbsolutePath() + " - " + MessageBundle.getInstance().getMessage("LBL_SUCCESS"));
			} else {
				logError(file.getAbsolutePath() + " - " + MessageBundle.getInstance().getMessage("LBL_FAILED"));
				com.velronia.core.util.log.Logger.log(40000, this, "Unable to download " + file.getAbsolutePath() + ", URL = " + urlToGet);
			}
		} catch (IOException ex) {
			logError(file.getAbsolutePath() + " - " + MessageBundle.getInstance().getMessage("LBL_FAILED"));
			com.velronia.core.util.log.Logger.log(40000, this, "Unable to download " + file.getAbsolutePath() + ", URL = " + urlToGet + ", ERROR: "
					+ ex.getMessage());
		}

	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; an empty base means
	 * the current directory, and a null base or an IOException gives false.
	 */
	private static boolean isInsideBase(File file, String baseDir) {
		if (baseDir == null) {
			return false;
		}
		try {
			String base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator keeps /opt/app2/x from counting as inside /opt/app.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static String mostFrequentServerUrl() {
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		List<String> profileNames = ClientProfile.listProfileNames();
		for (int i = 0; i < profileNames.size(); i++) {
			ClientProfile profile = new ClientProfile(profileNames.get(i));
			if (!profile.isLoaded() || (profile.getServerUrl() == null)) {
				continue;
			}

			Integer frequency = ht.get(profile.getServerUrl().toLowerCase());
			if (frequency == null) {
				// Add
				ht.put(profile.getServerUrl().toLowerCase(), new Integer(1));
			} else {
				// Update
				ht.put(profile.getServerUrl().toLowerCase(), new Integer(frequency.intValue() + 1));
			}

		}

		int maxSoFar = 0;
		String bestKey = "";
		Enumeration<String> enumer = ht.keys();
		while (enumer.hasMoreElements()) {
			String key = enumer.nextElement();
			int count = ht.get(key).intValue();
			if (count > maxSoFar) {
				bestKey = key;
				maxSoFar = count;
			}
		}
		return bestKey;
	}

	/**
	 * This method installs native look and feel
	 */
	private static void setLookAndFeel() {
		// If the system look and feel cannot be set, Swing keeps its default one and only a
		// message is printed.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.err.println("Cannot install look and feel on this platform:" + ex.getMessage());
		}
	}

}
