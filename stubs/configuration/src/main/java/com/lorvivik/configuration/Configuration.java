package com.lorvivik.configuration;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

/**
 * Stand-in for the maker's com.lorvivik.configuration library: only what
 * com.lorvivik.parameter uses. The integration folder is read from the file
 * "configurationFile", in the section
 * <pre>
 * [integration]
 * path=/path/of/integration/
 * </pre>
 */
public class Configuration {
	/**
	 * path of the configuration file, "configuration.ini" in the working directory
	 * by default.
	 */
	public static String configurationFile = "configuration.ini";

	/**
	 * getIntegrationPath read the integration folder of the configuration file.
	 *
	 * @return String path of the integration folder, ending with "/".
	 * @throws IOException if the configuration file can't be read
	 */
	public static String getIntegrationPath() throws IOException {
		String path = new Ini(new File(configurationFile)).get("integration", "path");
		return path.endsWith("/") ? path : path + "/";
	}
}
