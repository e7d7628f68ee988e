/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.style;

/**
 * The look of the offer wall and of the event page.
 */
public class AdPOPcornStyler {
    public static class offerwall {
        public static int BackgroundColor = 0xFF303030;
        public static String Title = "Offer wall";
        public static int TitleColor = 0xFFFFFFFF;
    }

    public static class eventView {
        public static int BackgroundImage;
        public static int LogoImage;
    }
}
