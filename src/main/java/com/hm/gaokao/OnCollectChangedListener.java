/*
 * Callback contracts for collect-state changes and table changes.
 */
package com.hm.gaokao;

public interface OnCollectChangedListener {
	public void OnCollectChanged(boolean isCollected,int id);
}
