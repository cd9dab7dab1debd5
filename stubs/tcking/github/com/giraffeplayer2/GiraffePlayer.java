/*
 * Plain stand-in for GiraffePlayer2's GiraffePlayer (a video player library, not served).
 */
package tcking.github.com.giraffeplayer2;

public class GiraffePlayer {
    private boolean playing;

    public boolean isPlaying() {
        // Always false in this stub, as nothing starts playback; the library reports real playback
        // state.
        return playing;
    }

    public void pause() {
        playing = false;
    }
}
