/*
 * Told the path of the video once its playback view is removed.
 */
package com.video;

public interface VideoViewInterface {
    void onVideoComplete(String videoPath);
}
