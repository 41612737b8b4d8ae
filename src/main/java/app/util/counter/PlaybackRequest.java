/*
 * Adds nothing to AudioRequest and only passes its arguments on, so it parcels and plays exactly
 * like its parent.
 */
package app.util.counter;

import app.audio.data.AudioInfo;
import app.audio.data.VersePosition;

/**
 * The request AudioPlayController builds: it starts and ends at start, with no repeats, until the
 * caller sets the range and the repeat limits.
 */
public class PlaybackRequest extends AudioRequest {

    public PlaybackRequest(String audioPathFormat, VersePosition start, AudioInfo audioInfo, String localPath) {
        super(audioPathFormat, start, audioInfo, localPath);
    }
}
