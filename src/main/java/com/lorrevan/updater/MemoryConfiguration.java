/*
 * Works out the maximum heap size in megabytes for the client. It reads the heapLimitMB attribute
 * of a resourcesconfig element from the client's XML configuration and falls back to 512. The
 * ArchitectureType, given a provider of the machine's RAM size, turns that limit into the final
 * value.
 */
package com.lorrevan.updater;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import hu.lorrevan.common.config.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.xpath.XPathException;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryConfiguration {
	
	private static final int DEFAULT_XMX = 512;
	
	private static final Logger	logger		= LoggerFactory.getLogger(MemoryConfiguration.class);
	
	/**
	 * Only static methods; no instances.
	 */
	private MemoryConfiguration() {
		// hidden
	}
	
	public static int getXmxConfiguration(@Nonnull Path clientConfigXmlLocation, @Nonnull ArchitectureType architectureType) {
		Preconditions.checkNotNull(clientConfigXmlLocation, "clientConfigXmlLocation cannot be null");
		Preconditions.checkNotNull(architectureType, "architectureType cannot be null");
		Integer configHeapLimitMegabytes = getHeapLimitMegabytesFromConfigFile(clientConfigXmlLocation);
		// A configured value of "1024" is used as 1024; a missing file or an unusable value gives
		// 512.
		int heapLimitMegabytes = ObjectUtils.firstNonNull(configHeapLimitMegabytes, DEFAULT_XMX);
		return architectureType.getXmxMB(heapLimitMegabytes, new RamSizeProviderImpl());
	}
	
	/**
	 * @return the client configuration heap max limit or NULL if not found / configured
	 */
	@Nullable
	public static Integer getHeapLimitMegabytesFromConfigFile(@Nonnull Path clientConfigXmlLocation) {
		Preconditions.checkNotNull(clientConfigXmlLocation, "clientConfigXmlLocation cannot be null");
		// A missing file is logged at info level and gives null.
		if (Files.notExists(clientConfigXmlLocation)) {
			logger.info("Could not find configuration file (normal on the first run): {}", clientConfigXmlLocation.toAbsolutePath());
		} else {
			logger.info("Parsing [{}]", clientConfigXmlLocation.toAbsolutePath());
			try {
				String rawHeapLimitMegabytes = getHeapLimitMegabytesValueFromConfigFile(clientConfigXmlLocation);
				logger.info("Raw heapLimitMegabytes: [{}]", rawHeapLimitMegabytes);
				// A non-numeric value such as "512MB" gives null. A missing attribute, read errors
				// and XML errors end in the catch block, which also leads to null.
				return Ints.tryParse(rawHeapLimitMegabytes);
			} catch (RuntimeException | IOException | XPathException e) {
				logger.warn("Could not read {}: {}", clientConfigXmlLocation.toAbsolutePath(), e.getMessage());
			}
		}
		return null;
	}

	@Nullable
	private static String getHeapLimitMegabytesValueFromConfigFile(@Nonnull Path configFile) throws IOException, XPathException {
		Preconditions.checkNotNull(configFile, "configFile cannot be null");
		// Matches the attribute on a resourcesconfig element at any depth in the document.
		String heapLimitXpath = "//resourcesconfig/@heapLimitMB";
		// The stream is closed by try-with-resources even when the XPath lookup fails.
		try (InputStream fileInputStream = Files.newInputStream(configFile)) {
			return XmlUtils.getAttributeValue(fileInputStream, heapLimitXpath).orElse(null);
		}
	}

}
