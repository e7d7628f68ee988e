/*
 * Receives a Result together with a map of names to values.
 */
package net.zalvovan.m.gmc2;

import java.util.Map;

import net.zalvovan.m.common.Result;

public interface OnGetGMC2Listener {
	public void onGetGMC2(Result result, Map<String, String> consts);
}
