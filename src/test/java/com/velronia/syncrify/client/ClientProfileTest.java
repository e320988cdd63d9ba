/*
 * Checks where SyncrifyHomeDir puts the home folder and how ClientProfile reads a profile from it.
 * A class-wide setup sets syncrify.custom.home before any test asks for the folder. The Windows
 * case instead starts a second JVM that is told its OS is Windows and given its own user.home and
 * ALLUSERSPROFILE; that JVM runs this class's main and prints the folder it chose. The profile
 * test writes an XML file into the home folder and reads private fields by reflection.
 */
package com.velronia.syncrify.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The home folder chosen by syncrify.custom.home or on Windows, and a profile read from it.
 *
 */
final class ClientProfileTest {

	@TempDir
	static Path dir;

	/**
	 * Runs once before the tests, so the tests in this JVM see the temp home rather than the
	 * user's real one.
	 */
	@BeforeAll
	static void setHome() {
		System.setProperty("syncrify.custom.home", dir.resolve("home").toString());
	}

	@Test
	void homeFolderIsTheCustomHomeAndIsCreated() {
		// The expected path ends with the platform separator, e.g. <dir>/home/ on Linux.
		assertEquals(dir.resolve("home") + File.separator, SyncrifyHomeDir.getInstance().getHomeDirectory());
		assertTrue(Files.isDirectory(dir.resolve("home")));
	}

	@Test
	void firstRunOnWindowsCreatesAndUsesTheSharedDataFolder() throws Exception {
		// The child JVM gets no syncrify.custom.home, so it takes the Windows choice, with
		// ALLUSERSPROFILE pointing at the temp folder.
		ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dos.name=Windows 10",
				"-Duser.home=" + dir.resolve("user"), "-cp", System.getProperty("java.class.path"), ClientProfileTest.class.getName());
		builder.environment().put("ALLUSERSPROFILE", dir.toString());
		Process process = builder.start();
		// Standard output holds only the path, because main prints it with print and no newline.
		assertEquals(dir.resolve("SyncrifyData") + File.separator, new String(process.getInputStream().readAllBytes()));
		assertTrue(Files.isDirectory(dir.resolve("SyncrifyData")));
	}

	/**
	 * Prints the home folder, for the test above to run in a JVM that takes itself for Windows.
	 */
	public static void main(String[] args) {
		System.out.print(SyncrifyHomeDir.getInstance().getHomeDirectory());
	}

	@Test
	void profileIsReadWithIncludedObjectsSortedAndPasswordDecrypted() throws Exception {
		// This value is not hex text, and the test expects it read back exactly as written.
		String notEncrypted = "not hex, so kept as it is: 0123456789";
		Files.writeString(Path.of(SyncrifyHomeDir.getInstance().getHomeDirectory(), "work.syncrify"), "<profile>"
				+ "<serverUrl>http://Backup:8080</serverUrl><password>1f2e3d4c5b6a79886c4b5e3e3e1e</password>"
				+ "<encryptionKey>" + notEncrypted + "</encryptionKey><includedObjects><object>/no/server/path</object>"
				+ "<object serverPath=\"s\">/b</object><object serverPath=\"s\">/a</object></includedObjects></profile>");
		ClientProfile profile = new ClientProfile("work");
		assertTrue(profile.isLoaded());
		assertEquals("http://Backup:8080", profile.getServerUrl());
		// The hex password in the file is expected to come back decrypted as "secret".
		assertEquals("secret", field(profile, "password"));
		assertEquals(notEncrypted, field(profile, "encryptionKey"));
		List<?> included = (List<?>) field(profile, "includedObjects");
		// The objects are written as /no/server/path, /b, /a, and the test expects them back in
		// ascending order of local path.
		assertEquals(List.of("/a", "/b", "/no/server/path"),
				included.stream().map(entry -> ((BackupObjectEntry) entry).getLocalPath()).toList());
	}

	private static Object field(Object object, String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on ClientProfile itself; setAccessible lets
		// the test read them although they are private.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

}
