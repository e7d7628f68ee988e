package net.zalvovan.m.gmc2.network.callback;

import java.util.Map;

/**
 * result is one of GMC2Controller's codes; data is the answer to store and GMC2 its constants,
 * both set only for NEED_CHANGE_CONST.
 */
public interface OnGetGMC2Callback {
	public void onGetGMC2(int result, String data, Map<String, String> GMC2);
}
