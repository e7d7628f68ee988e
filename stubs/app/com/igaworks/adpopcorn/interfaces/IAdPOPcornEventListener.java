/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.interfaces;

import android.graphics.Bitmap;

public interface IAdPOPcornEventListener {
    void OnClickedPopicon();

    void OnClosedAdPage();

    void OnClosedOfferWallPage();

    void OnCompletedEvent();

    void OnRequestedGetPopicon(IRequestGetPopiconResult result);

    void Onpopicon_info(String redirectUrl, Bitmap popiconBitmap);
}
