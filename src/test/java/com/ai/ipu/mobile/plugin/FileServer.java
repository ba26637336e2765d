/*
 * Runs an HTTP server on a free loopback port whose one handler looks up the request path in
 * files, trims the body to a requested byte range, and picks the sent length by path prefix. Tests
 * fill files, build addresses with url, then read ranges and hits to see which requests arrived.
 */
package com.ai.ipu.mobile.plugin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test helper: serves files on 127.0.0.1 (a Range request gets its bytes; under /chunked/ no
 * length is sent; under /cut/ the connection drops before the end) and counts the requests; 404
 * for the others.
 */
public class FileServer implements AutoCloseable {

	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final List<String> ranges = new CopyOnWriteArrayList<>();
	final AtomicInteger hits = new AtomicInteger();
	private final HttpServer server;

	public FileServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = files.get(path);
			String range = exchange.getRequestHeaders().getFirst("Range");
			int status = body == null ? 404 : 200;
			if (body != null && range != null) {
				ranges.add(range);
				// A header such as bytes=2-4 gives bounds 2 and 4, and the end is inclusive, so
				// copyOfRange(body, 2, 5) sends three bytes with status 206.
				String[] bounds = range.substring("bytes=".length()).split("-");
				body = Arrays.copyOfRange(body, Integer.parseInt(bounds[0]), Integer.parseInt(bounds[1]) + 1);
				status = 206;
			}
			boolean cut = path.startsWith("/cut/");
			// A length of -1 means no body and 0 means chunked encoding, so chunked and cut paths
			// never tell the client the size.
			exchange.sendResponseHeaders(status, body == null ? -1 : cut || path.startsWith("/chunked/") ? 0 : body.length);
			if (body != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				if (cut) {
					out.flush();
					// Throwing here, before the body stream is closed, leaves the chunked body
					// unfinished, so the reader sees the connection end early.
					throw new IOException("cut");
				}
				out.close();
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
