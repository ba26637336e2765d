package com.ai.ipu.mobile.frame.config;

import com.ai.ipu.mobile.frame.template.TemplateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * A settings file that comes with the downloaded resources, read from TemplateManager's base
 * path; a missing file sets nothing.
 */
public abstract class ServerFileConfig {

	private final String fileName;
	private Properties config = new Properties();

	ServerFileConfig(String fileName) {
		this.fileName = fileName;
	}

	/** Reads the file again, after the resources were updated. */
	public void updateConfigMap() throws IOException {
		Properties loaded = new Properties();
		File file = new File(TemplateManager.getBasePath(), fileName);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				loaded.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		config = loaded;
	}

	public String getConfigValue(String key) {
		return config.getProperty(key);
	}
}
