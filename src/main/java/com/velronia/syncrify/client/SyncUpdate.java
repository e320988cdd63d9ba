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
	private boolean autoRun = false;

	public static void main(String[] args) {
		SyncUpdate dialog = new SyncUpdate();
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-autoRun")) {
				dialog.autoRun = true;
			}
		}

		SyncUpdate current = dialog;
		new com.velronia.syncrify.common.StartupInitializer().initialize();

		setLookAndFeel();
		current.setLayout(new BorderLayout());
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
		current.urlField = new JTextField();
		current.urlField.setPreferredSize(new Dimension(425, 20));
		current.urlField.setText(mostFrequentProfileName());

		JLabel logLabel = new JLabel(MessageBundle.getInstance().getMessage("LBL_STATUS"));
		current.logArea = new JTextArea();
		current.logArea.setEditable(false);
		current.logArea.setFont(new Font("Courier New", 0, 12));
		JScrollPane scrollLogArea = new JScrollPane(current.logArea);
		scrollLogArea.setPreferredSize(new Dimension(425, 70));

		inputPanel.add(urlLabel);
		inputPanel.add(current.urlField);
		inputPanel.add(logLabel);
		inputPanel.add(scrollLogArea);
		inputPanel.setBorder(new EtchedBorder());

		JPanel southPanel = new JPanel();
		current.checkButton = new JButton(MessageBundle.getInstance().getMessage("BTN_CHECK"));
		current.exitButton = new JButton(MessageBundle.getInstance().getMessage("BTN_EXIT"));
		current.exitButton.setPreferredSize(new Dimension(120, 25));
		current.checkButton.setPreferredSize(new Dimension(120, 25));
		current.checkButton.addActionListener(new CheckButtonListener(current));
		current.exitButton.addActionListener(new ExitButtonListener(current));
		current.setButtonIcon(current.exitButton, "images/cross.gif");
		current.setButtonIcon(current.checkButton, "images/updates.gif");
		southPanel.add(current.checkButton);
		southPanel.add(current.exitButton);

		current.add(northPanel, BorderLayout.NORTH);
		current.add(inputPanel, BorderLayout.CENTER);
		current.add(southPanel, BorderLayout.SOUTH);
		current.setSize(450, 250);
		Utils.centerWindow(dialog, null);

		try {
			ImageIcon ii = new ImageIcon(ClassLoader.getSystemResource("images/appicon.gif"));
			current.setIconImage(ii.getImage());
		} catch (Exception e) {
		}
		if (dialog.autoRun) {
			dialog.checkForUpdates();
		} else {
			dialog.setVisible(true);
		}

	}

	protected final void checkForUpdates() {
		if (urlField.getText().trim().length() == 0) {
			logError(MessageBundle.getInstance().getMessage("ERROR_INVALID_URL"));
			return;
		}
		Utils.setBusy(this, true);
		SyncUpdate dialog = this;
		// Plan of action
		// 1. Check if build number of the current binaries is less than the
		// one being reported by the server.
		// 2. In case it is - then fetch a list of tasks from the server and
		// download the file of each task

		BuildNumberFetcher fetcher = new BuildNumberFetcher();
		int currentBuild = ClientConfig.getInstance().getBuildNumber();
		int newBuild = fetcher.fetchBuildNumber(urlField.getText());
		if (newBuild == 0) {
			logError(MessageBundle.getInstance().getMessage("ERROR_UNABLE_TO_CONNECT"));
		}

		boolean valid = (currentBuild >= 555) && (currentBuild < newBuild);
		if (valid) {
			SyncUpdate current = this;
			try {
				String url = current.urlField.getText() + "/app?operation=dnci&type=ftl";
				HttpDownloader httpDownloader = new HttpDownloader();
				String transcript = httpDownloader.fetchText(url);
				LineNumberReader reader = new LineNumberReader(new StringReader(transcript));
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.trim().length() != 0) {
						UpdateTask task = new UpdateTask(line);
						if (task.isValid()) {
							current.downloadTask(task);
						}
					}
				}
			} catch (IOException ex) {
				current.logError("Unable to fetch task list for update. " + ex.getMessage());
			}
			checkButton.setEnabled(false);
		} else {
			logMessage("Latest version is being used on the client. No upgrade required.");
		}
		Utils.setBusy(this, false);

		SyncUpdate owner = this;
		if (autoRun) {
			ExitAfterDelay exitAfterDelay = new ExitAfterDelay(owner);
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

		SyncUpdate dialog = this;
		if (!lib.common.sys.os.OsInfo.isWindows()) {
			os = System.getProperty("os.name").toLowerCase();
			boolean valid = (os.indexOf("inux") >= 0);
			if (!valid) {
				com.velronia.core.util.log.Logger.log(40000, dialog, "OS either neither Windows or Linux");
				os = "";
			} else {
				os = System.getProperty("user.dir") + Utils.FILE_SEPARATOR;
			}
		} else {
			os = System.getProperty("user.dir") + Utils.FILE_SEPARATOR;
		}

		installPath = Utils.replace(installPath, "$INSTALL_DIR/", os);
		installPath = Utils.replace(installPath, "$DATA_DIR/", SyncrifyHomeDir.getInstance().getHomeDirectory());
		File file = new File(installPath + fileName);

		if (!isInsideBase(file, System.getProperty("user.dir"))
				&& !isInsideBase(file, SyncrifyHomeDir.getInstance().getHomeDirectory())) {
			logError(file.getAbsolutePath() + " - " + MessageBundle.getInstance().getMessage("LBL_FAILED"));
			com.velronia.core.util.log.Logger.log(40000, this, "Install location outside of the install and data directories: "
					+ file.getAbsolutePath() + ", URL = " + urlToGet);
			return;
		}

		HttpDownloader httpDownloader = new HttpDownloader();
		try {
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

	private static boolean isInsideBase(File file, String baseDir) {
		if (baseDir == null) {
			return false;
		}
		try {
			String base = new File(baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private static String mostFrequentProfileName() {
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		List<String> profileNames = ClientProfile.listProfileNames();
		for (int i = 0; i < profileNames.size(); i++) {
			ClientProfile profile = new ClientProfile((String) profileNames.get(i));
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
			String key = (String) enumer.nextElement();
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
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			System.err.println("Cannot install look and feel on this platform:" + ex.getMessage());
		}
	}

}
