/*
 * Plain stand-in for GiraffePlayer2's PlayerManager (a video player library, not served): this
 * app plays video in the system player, so there is never a current in-app video player.
 */
package tcking.github.com.giraffeplayer2;

public class PlayerManager {
    private static final PlayerManager INSTANCE = new PlayerManager();
    private GiraffePlayer currentPlayer;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public GiraffePlayer getCurrentPlayer() {
        return currentPlayer;
    }
}
