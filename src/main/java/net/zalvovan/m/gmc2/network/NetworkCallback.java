package net.zalvovan.m.gmc2.network;

/**
 * status 0 means the request was made; result is then the body, or null when it failed.
 */
public interface NetworkCallback {
	public void onReceive(int status, String result);
}
