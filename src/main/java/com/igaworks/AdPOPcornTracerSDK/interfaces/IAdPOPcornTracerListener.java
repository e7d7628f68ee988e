package com.igaworks.AdPOPcornTracerSDK.interfaces;

public interface IAdPOPcornTracerListener {
	/**
	 * resultCode 1 is a successful activation.
	 */
	public void ConnectResult(boolean result, String resultMessage, int resultCode);
}
