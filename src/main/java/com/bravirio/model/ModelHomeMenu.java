package com.bravirio.model;

/**
 * One tile of the home grid: its title and its icon resource.
 */
public class ModelHomeMenu {
	String recyclerViewTitleText;
	int recyclerViewImage;

	public String getRecyclerViewTitleText() {
		return recyclerViewTitleText;
	}

	public void setRecyclerViewTitleText(String recyclerViewTitleText) {
		this.recyclerViewTitleText = recyclerViewTitleText;
	}

	public int getRecyclerViewImage() {
		return recyclerViewImage;
	}

	public void setRecyclerViewImage(int recyclerViewImage) {
		this.recyclerViewImage = recyclerViewImage;
	}

}
