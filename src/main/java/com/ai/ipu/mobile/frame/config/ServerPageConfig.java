/*
 * Holds one instance, made and filled from server-page.properties on the first getInstance call; a
 * missing file leaves it empty rather than failing.
 */
package com.ai.ipu.mobile.frame.config;

import java.io.IOException;

/**
 * The pages' settings: server-page.properties of the downloaded resources.
 */
public class ServerPageConfig extends ServerFileConfig {

	private static ServerPageConfig instance;

	private ServerPageConfig() {
		super("server-page.properties");
	}

	public static synchronized ServerPageConfig getInstance() throws IOException {
		if (instance == null) {
			instance = new ServerPageConfig();
			instance.updateConfigMap();
		}
		return instance;
	}
}
