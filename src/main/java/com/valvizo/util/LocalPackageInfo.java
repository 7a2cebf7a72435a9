/*
 * Plain holder that pairs a package name with a version string; both are null until set, and the
 * setters store values without checks.
 */
package com.valvizo.util;

/**
 * An installed game package and its version name.
 */
public class LocalPackageInfo {
	private String packageName;
	private String version;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
