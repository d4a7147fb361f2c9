/*
 * Callback for a tap on a list cell, given the adapter position of the photo.
 */
package com.fentanex.space.wallpapers;

/**
 * Told which photo of a list was tapped.
 */
public interface PhotoClickListener
{
	void onItemClick(int position);
}
