/*
 * Base for a concrete player: subclasses supply playback control through the six abstract methods,
 * while the initialized flag lives here and is read and set through the two public hasInit
 * overloads, which nothing in this class calls itself.
 */
package com.belritra.anyukit.music.player.player;

public abstract class AbstractPlayer {

    /**
     * 是否初始化
     */
    protected boolean hasInit;

    /**
     * Declared to throw any Exception, so callers must catch or propagate failures from starting
     * playback.
     */
    protected abstract void play(int direction, String url) throws Exception;

    protected abstract void pause();

    protected abstract void restart();

    protected abstract void reset();

    protected abstract void release();

    protected abstract void seekTo(int time);

    public boolean hasInit() {
        return hasInit;
    }

    public void hasInit(boolean hasInit) {
        this.hasInit = hasInit;
    }
}
