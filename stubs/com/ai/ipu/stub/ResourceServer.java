/*
 * Stand-in for the app's resource server, for MobileJsConfig's resource update: serves a
 * folder's files on 127.0.0.1, and at <folder URL>/res.version the version list of that folder's
 * files ("path=md5" lines), computed from the files at each request. A "Range: bytes=a-b"
 * request, as the multi-thread Downloader sends for each part, gets 206 and just those bytes.
 * It runs on the JVM, not on a device. Start: java -cp target/classes com.ai.ipu.stub.ResourceServer <folder> [port]
 */
package com.ai.ipu.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceServer {

	private static final String VERSION_FILE = "res.version";
	private final HttpServer server;
	private final Path root;

	public ResourceServer(File root, int port) throws IOException {
		this.root = root.toPath();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Path path = root.resolve(exchange.getRequestURI().getPath().substring(1));
		byte[] body = null;
		if (path.getFileName() != null && VERSION_FILE.equals(path.getFileName().toString()) && Files.isDirectory(path.getParent())) {
			body = versions(path.getParent()).getBytes(StandardCharsets.UTF_8);
		} else if (Files.isRegularFile(path)) {
			body = Files.readAllBytes(path);
		}
		int status = body == null ? 404 : 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (body != null && range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-");
			int from = Integer.parseInt(bounds[0].trim());
			int to = Math.min(Integer.parseInt(bounds[1].trim()), body.length - 1);
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			body = Arrays.copyOfRange(body, from, to + 1);
			status = 206;
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static String versions(Path folder) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			List<Path> list = files.filter(Files::isRegularFile).collect(Collectors.toList());
			StringBuilder out = new StringBuilder();
			for (Path file : list) {
				String name = folder.relativize(file).toString().replace(File.separatorChar, '/');
				out.append(name).append('=').append(md5(Files.readAllBytes(file))).append('\n');
			}
			return out.toString();
		}
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws IOException {
		ResourceServer server = new ResourceServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + server.getPort() + "/");
	}
}
