/*
 * Stand-in for the backup server's update service, which can't be had here: a small working server to try
 * the updater against. Start it with: java stubs/UpdateServer.java PORT BUILD DIR
 * It listens on 127.0.0.1 only and answers, whatever the path before "app", from DIR on each request:
 *   app?operation=gbn             the BUILD number
 *   app?operation=dnci&type=ftl   a line "urlSuffix|fileName|installPath" for each file under DIR: a file under
 *                                 DIR/data/ goes to $DATA_DIR/, any other to $INSTALL_DIR/, each followed by its subfolders
 *   app?operation=file&name=PATH  the bytes of DIR/PATH (the urlSuffix of the list)
 * Anything else: 404.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Plain sockets rather than com.sun.net.httpserver, which reads "//app" as a host name and answers 404 itself.
 */
public final class UpdateServer {

	private static final String FILE_REQUEST = "operation=file&name=";

	public static void main(String[] args) throws IOException {
		String build = args[1];
		Path dir = Path.of(args[2]).toAbsolutePath().normalize();
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("Update server on http://127.0.0.1:" + args[0] + ", build " + build + ", files of " + dir);
			while (true) {
				try (Socket socket = server.accept()) {
					answer(socket, build, dir);
				} catch (Exception e) {
					System.out.println("Request failed: " + e);
				}
			}
		}
	}

	private static void answer(Socket socket, String build, Path dir) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String target = in.readLine().split(" ")[1];
		for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
			// the client's body is empty
		}
		int queryStart = target.indexOf('?');
		String query = queryStart < 0 ? "" : target.substring(queryStart + 1);
		byte[] body = null;
		if (queryStart >= 0 && target.substring(0, queryStart).endsWith("/app")) {
			if (query.equals("operation=gbn")) {
				body = build.getBytes(StandardCharsets.UTF_8);
			} else if (query.equals("operation=dnci&type=ftl")) {
				body = taskList(dir).getBytes(StandardCharsets.UTF_8);
			} else if (query.startsWith(FILE_REQUEST)) {
				Path file = dir.resolve(URLDecoder.decode(query.substring(FILE_REQUEST.length()), StandardCharsets.UTF_8)).normalize();
				if (file.startsWith(dir) && Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				}
			}
		}
		System.out.println(target + (body == null ? " -> 404" : ""));
		String status = body == null ? "404 Not Found" : "200 OK";
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (body == null ? 0 : body.length) + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		if (body != null) {
			out.write(body);
		}
		out.flush();
	}

	private static String taskList(Path dir) throws IOException {
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		StringBuilder list = new StringBuilder();
		for (Path file : files) {
			String name = dir.relativize(file).toString().replace(File.separatorChar, '/');
			String folder = name.substring(0, name.lastIndexOf('/') + 1);
			String installPath = folder.startsWith("data/") ? "$DATA_DIR/" + folder.substring(5) : "$INSTALL_DIR/" + folder;
			list.append("/app?").append(FILE_REQUEST).append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('|')
					.append(file.getFileName()).append('|').append(installPath).append('\n');
		}
		return list.toString();
	}

}
