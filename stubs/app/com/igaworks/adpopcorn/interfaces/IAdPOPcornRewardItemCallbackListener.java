/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornRewardItemCallbackListener {
    void onGetRewardInfo(boolean isSuccess, String statusMsg, IAdPOPcornRewardItem[] items);

    void onDidGiveRewardItemResult(boolean isSuccess, String statusMsg, int callCount, String completedRewardKey);
}
