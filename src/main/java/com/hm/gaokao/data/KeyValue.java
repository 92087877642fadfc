/*
 * A mutable holder for one choice of a criterion, with public fields; the no-argument constructor
 * leaves all three null.
 */
package com.hm.gaokao.data;

/**
 * One choice of a search criterion: name is shown, value is sent, key is the query parameter
 * the value belongs to.
 */
public class KeyValue {
	public String name;
	public String value;
	public String key;

	public KeyValue(String name, String value, String key) {
		this.name = name;
		this.value = value;
		this.key = key;
	}

	public KeyValue() {
	}
}
