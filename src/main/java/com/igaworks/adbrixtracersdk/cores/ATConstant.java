package com.igaworks.adbrixtracersdk.cores;

/**
 * Words of the progress popup: process + percent + " %" + complete.
 */
public class ATConstant {
	public String process = "Progress ";
	public String complete = " done";
}
