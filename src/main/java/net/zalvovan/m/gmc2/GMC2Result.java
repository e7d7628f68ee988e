/*
 * A Result subtype adding nothing: same code, message and success test.
 */
package net.zalvovan.m.gmc2;

import net.zalvovan.m.common.Result;

public class GMC2Result extends Result {
	public GMC2Result(int code, String message) {
		super(code, message);
	}
}
