package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.app.IpuMobileApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The app's settings, read once from the assets file mobile-config.properties.
 */
public class MobileConfig {

	private static final String CONFIG_FILE = "mobile-config.properties";
	private static MobileConfig instance;
	private final Properties config = new Properties();

	private MobileConfig() {
		try (InputStream in = IpuMobileApplication.getContext().getAssets().open(CONFIG_FILE)) {
			config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(CONFIG_FILE + " cannot be read", e);
		}
	}

	public static synchronized MobileConfig getInstance() {
		if (instance == null) {
			instance = new MobileConfig();
		}
		return instance;
	}

	/** The value of the key, or null when the file does not set it. */
	public String getConfigValue(String key) {
		return config.getProperty(key);
	}
}
