package net.zalvovan.m.common;

/**
 * Outcome of a library call: code 0 is success.
 */
public class Result {
	protected int code;
	protected String message;

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
