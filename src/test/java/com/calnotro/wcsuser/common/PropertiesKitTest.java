/*
 * Checks both lookups of PropertiesKit: getProperties reads a properties file by its file-system
 * path, and getBundleProperties reads a resource bundle by base name. A missing file or key yields
 * null.
 */
package com.calnotro.wcsuser.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropertiesKitTest {
	@Test
	public void getPropertiesReadsAFileByItsPath() throws Exception {
		File file = File.createTempFile("wcsuser", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "STORE_ID=42\n".getBytes("UTF-8"));
		assertEquals("42", PropertiesKit.getProperties(file.getPath(), "STORE_ID"));
		// A path with nothing behind it returns null instead of throwing.
		assertNull(PropertiesKit.getProperties(file.getPath() + ".missing", "STORE_ID"));
	}

	@Test
	public void getBundlePropertiesReadsTheConfigBundle() {
		// Needs config/wcsconfig on the test classpath with CATALOG_ID set to 13051.
		assertEquals("13051", PropertiesKit.getBundleProperties("config/wcsconfig", "CATALOG_ID"));
		assertNull(PropertiesKit.getBundleProperties("config/wcsconfig", "NO_SUCH_KEY"));
	}
}
