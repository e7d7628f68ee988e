package net.zalvovan.m.marblepop;

import net.zalvovan.m.common.Result;

/**
 * Called once create has fetched the MarblePop data, or failed to.
 */
public interface MarblePopCreateListener {
	public void onCreate(Result result);
}
