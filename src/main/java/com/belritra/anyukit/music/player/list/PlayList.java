package com.belritra.anyukit.music.player.list;

//播放列表
public interface PlayList {
    /**
     * 播放下一首
     */
    void playNext();

    /**
     * 播放上一首
     */
    void playPrevious();
}
