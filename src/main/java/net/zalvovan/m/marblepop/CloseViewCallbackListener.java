package net.zalvovan.m.marblepop;

/**
 * Callback interface
 */
public interface CloseViewCallbackListener {
	/**
	 * Callback method
	 * @param closeViewType
	 */
	public void onCreate(MarblePop.CloseViewType closeViewType);
}
