/*
 * Reads one string value by key, either from a properties file on the file system or from a
 * ResourceBundle on the classpath. Both methods log any failure and return null instead of
 * throwing, so callers see a missing file and a missing key alike.
 */
package com.calnotro.wcsuser.common;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class PropertiesKit {
	private static Logger log = Logger.getLogger(PropertiesKit.class);

	/**
	 * Loads the whole file on every call, so repeated lookups reread it from disk.
	 */
	public static String getProperties(String fileName, String key) {
		String result = null;
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(fileName));
			Properties p = new Properties();
			p.load(in);
			in.close();
			result = p.getProperty(key);
		} catch (Exception e) {
			log.error("Read " + fileName + " " + key + " Properties Exception : " + e.getMessage());
		}
		return result;
	}

	/**
	 * fileName is a bundle base name such as config/wcsconfig, resolved from the classpath for the
	 * default locale; a missing key throws MissingResourceException, which the catch turns into
	 * null.
	 */
	public static String getBundleProperties(String fileName, String key) {
		String result = null;
		try {
			ResourceBundle configBundle = ResourceBundle.getBundle(fileName);
			result = configBundle.getString(key);
		} catch (Exception e) {
			log.error("Read " + fileName + " " + key + " getBundleProperties Exception : " + e.getMessage());
		}
		return result;
	}
}
