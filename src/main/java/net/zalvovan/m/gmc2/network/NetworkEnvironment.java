/*
 * Connection settings for one request: URL, method, encoding and millisecond timeouts, with
 * defaults.
 */
package net.zalvovan.m.gmc2.network;

public class NetworkEnvironment {
	public String url;
	public String method = "POST";
	public String encoding = "UTF-8";
	public int soTimeout = 10000;
	public int connectionTimeout = 10000;

	public NetworkEnvironment(String url) {
		this.url = url;
	}
}
