package com.welvotor.grammar.vocabulary.japaness.jlpt.n5.helper;

/**
 * Time formatting for the audio player.
 */
public class Utilities {

    /**
     * For example 65,000 ms gives "1:05" and 3,725,000 ms gives "1:02:05".
     */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        String time = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        return hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") + time : time;
    }
}
