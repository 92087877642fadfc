/*
 * Single-method callback carrying the tag of a changed table.
 */
package com.hm.gaokao;

public interface OnTableChangedListener {
	public void onTableChanged(String tag);
}
