/*
 * Holds the update description passed to AppUpdateService: icon resource, app name, the activity
 * class to open and the APK URL. Setters return this for chaining, and getJson produces the kind
 * of string that onStartCommand parses back with Json.fromJson.
 */
package com.quanotra.service;

import org.nutz.json.Json;

public class UpdateInfo {

	private int appIcon;

	private String name;

	private Class<?> handleClass;

	private String apkurl;

	public String getApkurl() {
		return apkurl;
	}

	public UpdateInfo setApkurl(String apkurl) {
		this.apkurl = apkurl;
		return this;
	}

	public int getAppIcon() {
		return appIcon;
	}

	public UpdateInfo setAppIcon(int appIcon) {
		this.appIcon = appIcon;
		return this;
	}

	public String getName() {
		return name;
	}

	public UpdateInfo setName(String name) {
		this.name = name;
		return this;
	}

	public Class<?> getHandleClass() {
		return handleClass;
	}

	public UpdateInfo setHandleClass(Class<?> handleClass) {
		this.handleClass = handleClass;
		return this;
	}

	public String getJson() {
		return Json.toJson(this);
	}

}
