package net.zalvovan.m.gmc2;

/**
 * Which constants to fetch: a service's, for a locale, app version and zone ("real" or "dev").
 */
public class SettingConfig {
	public String service;
	public String locale;
	public String version;
	public String zone;

	public SettingConfig(String service, String locale, String version, String zone) {
		this.service = service;
		this.locale = locale;
		this.version = version;
		this.zone = zone;
	}
}
