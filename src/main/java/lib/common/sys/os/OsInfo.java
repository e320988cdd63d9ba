package lib.common.sys.os;

/**
 * Facts about the operating system the program runs on.
 *
 */
public final class OsInfo {

	private OsInfo() {
	}

	public static final boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

}
