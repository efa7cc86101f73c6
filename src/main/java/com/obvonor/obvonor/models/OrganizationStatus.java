/*
 * Pairs each organization status with the lowercase string that getName returns.
 */
package com.obvonor.obvonor.models;

public enum OrganizationStatus {

	LIVE("live"),
	TRIAL("trial"),
	PREVIEW("preview"),
	DISCONTINUED("discontinuted"),
	BUILD("build");

	private String _name;

	private OrganizationStatus(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
