/*
 * Made on the first getInstance, which reads server-data.properties at once; afterwards the file
 * is read again only through updateConfigMap.
 */
package com.ai.ipu.mobile.frame.config;

import java.io.IOException;

/**
 * The data requests' settings: server-data.properties of the downloaded resources.
 */
public class ServerDataConfig extends ServerFileConfig {

	private static ServerDataConfig instance;

	private ServerDataConfig() {
		super("server-data.properties");
	}

	public static synchronized ServerDataConfig getInstance() throws IOException {
		if (instance == null) {
			instance = new ServerDataConfig();
			instance.updateConfigMap();
		}
		return instance;
	}
}
