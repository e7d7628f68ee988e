package com.igaworks.adbrixtracersdk.model;

import java.util.List;

/**
 * One targeting condition of a schedule: scheme, key, operator and a value or a list of values.
 */
public class ScheduleSegment {
	private String scheme;
	private String key;
	private String op;
	private String val;
	private List<String> listVal;

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public void setListVal(List<String> listVal) {
		this.listVal = listVal;
	}
}
