/*
 * STAND-IN for the AdPOPcorn ad SDK (an ad service, not rebuilt): only the members that the app
 * and its example screens call.
 */
package com.igaworks.adpopcorn.cores;

import com.igaworks.adpopcorn.interfaces.IAdPOPcornParameter;

public class AdPOPcornParameter implements IAdPOPcornParameter {
    String mc;
    String usn;

    public void setMc(String mc) {
        this.mc = mc;
    }

    public void setUsn(String usn) {
        this.usn = usn;
    }
}
