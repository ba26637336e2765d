package com.ai.ipu.mobile.plugin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** Test helper: serves files on 127.0.0.1 and counts the requests; 404 for the others. */
class FileServer implements AutoCloseable {

	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final AtomicInteger hits = new AtomicInteger();
	/** While set, requests wait for it. */
	volatile CountDownLatch gate;
	private final HttpServer server;

	FileServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits.incrementAndGet();
			try {
				if (gate != null) {
					gate.await();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
