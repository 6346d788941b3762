/*
 * Controls playback: repeat, speed given as quarters, volume, start, stop and seek.
 */
package com.almelio;

interface PlaybackControl {

    void setRepeat(int repeat);
    void setSpeed(int quarters);
    void setVolume(int volume);

    void stop();
    void start();
    void seekTo(int position);

}
