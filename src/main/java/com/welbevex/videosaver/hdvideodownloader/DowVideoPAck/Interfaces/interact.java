package com.welbevex.videosaver.hdvideodownloader.DowVideoPAck.Interfaces;

/**
 * Receives the media sources the page bridge (Ajax) intercepts, each with the page title.
 */
public interface interact {
    void onAudioSourcesItercept(String url, String title);

    void onAudioSrcItercept(String url, String title);

    void onVideoSourcesItercept(String url, String title);

    void onVideoSrcItercept(String url, String title);
}
