/*
 * Holds update details (version, url, code, path and name strings), each set and read through its
 * own accessor with no checks, so any field never set stays null.
 */
package com.android.dazhihui.trade.protocol;

public class UpdateInfo {
	private String version;
	private String url;
	private String code;
	private String path;
	private String name;

	public String getVersion() {
		return this.version;
	}

	public String getUrl() {
		return this.url;
	}

	public String getCode() {
		return this.code;
	}

	public String getPath() {
		return this.path;
	}

	public String getName() {
		return this.name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

}
