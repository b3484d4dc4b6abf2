package com.video;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;

/**
 * Plays a video of the game's writable folder (the app's files folder) full screen over the
 * activity. The view removes itself when the video ends, cannot be played or, with skipFlag, is
 * touched; the listener is then told which video ended.
 */
public class VideoView {

    public static void playVideo(String videoPath, Activity activity, VideoViewInterface listener) {
        play(videoPath, activity, false, listener);
    }

    public static void playVideo(String videoPath, Activity activity, boolean skipFlag) {
        play(videoPath, activity, skipFlag, null);
    }

    private static void play(final String videoPath, Activity activity, boolean skipFlag,
                             final VideoViewInterface listener) {
        final FrameLayout root = activity.findViewById(android.R.id.content);
        final android.widget.VideoView view = new android.widget.VideoView(activity);
        final boolean[] ended = {false};
        final Runnable end = () -> {
            if (ended[0]) {
                return;
            }
            ended[0] = true;
            view.stopPlayback();
            root.removeView(view);
            if (listener != null) {
                listener.onVideoComplete(videoPath);
            }
        };
        File file = new File(activity.getFilesDir(), videoPath);
        if (!file.isFile()) {
            end.run();
            return;
        }
        view.setOnCompletionListener(mp -> end.run());
        view.setOnErrorListener((mp, what, extra) -> {
            end.run();
            return true;
        });
        if (skipFlag) {
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    end.run();
                }
                return true;
            });
        }
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setVideoPath(file.getAbsolutePath());
        view.start();
    }
}
