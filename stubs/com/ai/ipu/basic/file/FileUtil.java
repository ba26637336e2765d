/*
 * Stand-in for the outside library's FileUtil (com.ai.ipu.basic), written from its callers:
 * only the members that this project calls.
 */
package com.ai.ipu.basic.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** The text after the last '.' of the path's last segment, or "" when it has none. */
	public static String getFileExtension(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** Joins the parts with the file separator. */
	public static String connectFilePath(String[] parts) {
		File path = new File(parts[0]);
		for (int i = 1; i < parts.length; i++) {
			path = new File(path, parts[i]);
		}
		return path.getPath();
	}

	/** Writes the stream to the file, replacing it. The stream stays open. */
	public static void writeFile(InputStream in, String path) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		}
	}
}
