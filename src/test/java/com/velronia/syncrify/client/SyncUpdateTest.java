/*
 * Drives SyncUpdate end to end against a JDK HttpServer on a free loopback port. The server
 * answers the build number, the file list and two file bodies, and records each request URI and
 * Proxy-Authorization header. The class-wide setup writes ClientConfig.xml, holding build 600 and
 * the server as proxy, plus three profiles into a temp home. Each test opens the window through
 * SyncUpdate.main, types a URL, clicks Check on the event thread and reads the status text. Fields
 * shared with the server's handler thread are volatile or a copy-on-write list.
 */
package com.velronia.syncrify.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The updater's jobs, through the window that SyncUpdate.main opens, against a test server that also plays the proxy.
 *
 */
final class SyncUpdateTest {

	private static final String UP_TO_DATE = "Latest version is being used on the client. No upgrade required.";

	@TempDir
	static Path dir;
	static Path home;
	static String serverUrl;
	/**
	 * Each test sets this before its check; it is volatile because the server's handler thread
	 * reads it.
	 */
	static volatile String serverBuild;
	static final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the last Proxy-Authorization header seen, or null when a request had none.
	 */
	static volatile String proxyAuthorization;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", SyncUpdateTest::answer);
		server.start();
		int port = server.getAddress().getPort();
		serverUrl = "http://127.0.0.1:" + port;
		home = Files.createDirectories(dir.resolve("home"));
		// Set before any SyncUpdate code reads the home folder, so ClientConfig and the profiles
		// come from this temp folder.
		System.setProperty("syncrify.custom.home", home.toString());
		// proxyPassword "proxy-pass", stored encrypted; the JVM sends requests for 127.* past the proxy
		Files.writeString(home.resolve("ClientConfig.xml"), "<config><buildNumberInConfig>600</buildNumberInConfig>"
				+ "<proxyHost>127.0.0.1</proxyHost><proxyPort>" + port + "</proxyPort><proxyUser>proxy-user</proxyUser>"
				+ "<proxyPassword>1f2e3d4c5b6a79886f5c5234224709e96c5d</proxyPassword></config>");
		// Two profiles share the server URL, written in capitals, and one names another host; the
		// window test expects that shared URL back in lower case.
		for (String profile : new String[] { "one", "two" }) {
			Files.writeString(home.resolve(profile + ".syncrify"), "<p><serverUrl>" + serverUrl.toUpperCase() + "</serverUrl></p>");
		}
		Files.writeString(home.resolve("other.syncrify"), "<p><serverUrl>http://other:1</serverUrl></p>");
	}

	private static void answer(HttpExchange exchange) throws IOException {
		// Path plus raw query picks the reply; a request with no query gives "...?null", which
		// matches nothing and gets a 404.
		String request = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
		requests.add(exchange.getRequestURI().toString());
		proxyAuthorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
		// The list has three urlSuffix|fileName|installPath lines: one into $INSTALL_DIR/lib/, one
		// into $DATA_DIR/, and one whose ../ leaves the install folder.
		String body = request.equals("/app?operation=gbn") ? serverBuild
				: request.equals("/app?operation=dnci&type=ftl") ? "/f?a|new.jar|$INSTALL_DIR/lib/\n/f?b|new.cfg|$DATA_DIR/\n/f?a|x.jar|$INSTALL_DIR/../\n"
				: request.equals("/f?a") ? "jar" : request.equals("/f?b") ? "cfg" : null;
		// Length -1 sends a 404 with no body; body.length counts chars, which equal bytes here
		// because every reply is ASCII.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
		if (body != null) {
			exchange.getResponseBody().write(body.getBytes(StandardCharsets.UTF_8));
		}
		exchange.close();
	}

	@AfterEach
	void closeWindows() {
		// Disposed windows stop showing, so open() cannot pick up a window left by an earlier
		// test.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		requests.clear();
	}

	@Test
	void windowShowsTheBundleTextsAndTheUrlOfMostProfiles() {
		SyncUpdate window = open();
		assertTrue(window.isShowing());
		// Labels are listed in the order a depth-first walk of the window finds them.
		assertEquals(List.of("Backup Client Updater", "Server URL:", "Status:"),
				components(window, JLabel.class).stream().map(JLabel::getText).toList());
		assertEquals(List.of("Check", "Exit"), components(window, JButton.class).stream().map(JButton::getText).toList());
		assertEquals(serverUrl, components(window, JTextField.class).get(0).getText());
	}

	@Test
	void emptyUrlIsAnErrorAndRequestsNothing() throws Exception {
		// A URL of one space counts as empty, and the error is shown without any request being
		// made.
		assertEquals("ERROR: Please enter the server's URL.\n", check(open(), " "));
		assertEquals(List.of(), requests);
	}

	@Test
	void unreachableServerIsReportedThenNoUpgrade() throws Exception {
		int closedPort;
		// Binding and then closing a socket gives a loopback port that is very likely closed when
		// the check connects.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		// After the connection error, the log still ends with the up-to-date line.
		assertEquals("ERROR: Unable to connect to the server.\n" + UP_TO_DATE + "\n", check(open(), "http://127.0.0.1:" + closedPort));
	}

	@Test
	void sameBuildOnTheServerNeedsNoUpgrade() throws Exception {
		serverBuild = "600";
		assertEquals(UP_TO_DATE + "\n", check(open(), serverUrl));
		// With equal builds, only the build number is requested and no file list.
		assertEquals(List.of("/app?operation=gbn"), requests);
	}

	@Test
	void newerBuildDownloadsEachFileIntoItsFolderButNoneOutside() throws Exception {
		serverBuild = "700";
		Path install = Files.createDirectories(dir.resolve("install"));
		// The test expects $INSTALL_DIR to follow user.dir and $DATA_DIR to be the home folder.
		System.setProperty("user.dir", install.toString());
		SyncUpdate window = open();
		String log = check(window, serverUrl);
		assertEquals("jar", Files.readString(install.resolve("lib/new.jar")));
		assertEquals("cfg", Files.readString(home.resolve("new.cfg")));
		// The ../ entry would land in dir, one level above install; the test requires that no file
		// appears there and that the log reports the task as failed.
		assertFalse(Files.exists(dir.resolve("x.jar")));
		assertEquals(install.resolve("lib/new.jar") + " - Downloaded\n" + home.resolve("new.cfg") + " - Downloaded\n"
				+ "ERROR: " + install.resolve("../x.jar") + " - Failed\n", log);
		// After the downloads, the Check button is expected to be disabled.
		assertFalse(components(window, JButton.class).get(0).isEnabled());
	}

	@Test
	void autoRunChecksWithoutAWindowLogsAndExits() throws Exception {
		serverBuild = "600";
		// A separate JVM runs SyncUpdate with -autoRun from target/classes, so the compiled main
		// classes must be there; it must finish within 60 seconds and exit with code 0.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dsyncrify.custom.home=" + home,
				"-cp", new File("target/classes").getAbsolutePath(), SyncUpdate.class.getName(), "-autoRun").start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// The single line has the Logger format: level, source class name, then message.
		assertEquals("INFO SyncUpdate: " + UP_TO_DATE + "\n", new String(process.getInputStream().readAllBytes()));
		assertEquals(0, process.exitValue());
	}

	@Test
	void requestsForAnotherHostGoThroughTheProxyWithItsCredentials() throws Exception {
		serverBuild = "600";
		// This host is not sent past the proxy, so the request reaches the proxy, which is the
		// test server itself.
		check(open(), "http://updates.test");
		assertEquals(List.of("http://updates.test/app?operation=gbn"), requests);
		// The proxy user and the decrypted password from ClientConfig must arrive Base64 encoded
		// in the Basic scheme.
		assertEquals("Basic " + Base64.getEncoder().encodeToString("proxy-user:proxy-pass".getBytes()), proxyAuthorization);
	}

	private static SyncUpdate open() {
		// Returns the first showing SyncUpdate window after main returns, and fails when none is
		// showing.
		SyncUpdate.main(new String[0]);
		for (Window window : Window.getWindows()) {
			if (window instanceof SyncUpdate && window.isShowing()) {
				return (SyncUpdate) window;
			}
		}
		throw new AssertionError("no window");
	}

	/**
	 * Enters the URL, presses Check and returns what the status area shows.
	 */
	private static String check(SyncUpdate window, String url) throws Exception {
		components(window, JTextField.class).get(0).setText(url);
		// invokeAndWait runs the click on the event thread and waits, so the text is read only
		// after the click's handler returns.
		SwingUtilities.invokeAndWait(() -> components(window, JButton.class).get(0).doClick());
		// Platform line ends become \n, so the expected strings hold on any system.
		return components(window, JTextArea.class).get(0).getText().replace(System.lineSeparator(), "\n");
	}

	private static <T extends Component> List<T> components(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			// The class must match exactly, so subclasses are not collected; every component is
			// also searched as a container, since Swing components are Containers.
			if (component.getClass() == type) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(components((Container) component, type));
			}
		}
		return found;
	}

}
