/*
 * Callback contract for audio cache progress: receives a percent and a separate done value as
 * ints.
 */
package com.belritra.anyukit.music.player.list;

//音频缓存
public interface MusicCache {
    void onMusicCache(int percent, int done);//缓存回调
}
