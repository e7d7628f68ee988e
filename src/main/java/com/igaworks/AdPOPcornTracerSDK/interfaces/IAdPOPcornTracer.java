package com.igaworks.AdPOPcornTracerSDK.interfaces;

/**
 * The install tracer: connect reports the activation once per install, its answer reaching the
 * event listener.
 */
public interface IAdPOPcornTracer {
	public void connect();

	public void setLog(boolean debbugMode);

	public void setEventListener(IAdPOPcornTracerListener callback);
}
