package hu.lorrevan.sysinfo;

import hu.lorrevan.common.entity.SerializedEnum;

import javax.annotation.Nonnull;

public enum JavaVersion {

	JAVA_7(7, "1.7"),

	JAVA_8(8, "1.8"),

	JAVA_9(9, "9"),

	JAVA_10(10, "10"),

	JAVA_11(11, "11"),

	JAVA_12(12, "12"),

	JAVA_13(13, "13"),

	JAVA_14(14, "14"),

	JAVA_15(15, "15"),

	JAVA_16(16, "16"),

	JAVA_17(17, "17"),

	;

	private final int versionNumber;
	private final String specificationVersion;

	JavaVersion(int versionNumber, String specificationVersion) {
		this.versionNumber = versionNumber;
		this.specificationVersion = specificationVersion;
	}

	/**
	 * @return the current java version or JAVA_8 for unrecognized versions
	 */
	@Nonnull
	public static JavaVersion getCurrent() {
		// Comparing by specification version ensures this method will not throw an exception even on newer major versions like "25".
		String versionString = System.getProperty("java.specification.version");

		return SerializedEnum.valueOfOrDefault(JavaVersion.class, versionString, version -> version.specificationVersion, JAVA_8);
	}

	public int getVersionNumber() {
		return versionNumber;
	}

}
