/*
 * A lazily made singleton that reads server-config.properties on the first getInstance; later
 * calls return the same object without reading again.
 */
package com.ai.ipu.mobile.frame.config;

import java.io.IOException;

/**
 * The server's settings: server-config.properties of the downloaded resources.
 */
public class ServerConfig extends ServerFileConfig {

	private static ServerConfig instance;

	private ServerConfig() {
		super("server-config.properties");
	}

	public static synchronized ServerConfig getInstance() throws IOException {
		if (instance == null) {
			instance = new ServerConfig();
			instance.updateConfigMap();
		}
		return instance;
	}
}
