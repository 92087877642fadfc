package com.hm.gaokao;

public interface OnCollectChangedListener {
	public void OnCollectChanged(boolean isCollectOut,int pageindex);
}
