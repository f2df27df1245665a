package com.minevan.bubbles.creepy.wallpapers;

/**
 * Told the adapter position of a tapped photo.
 */
public interface PhotoClickListener {

    void onPhotoClick(int position);

}
