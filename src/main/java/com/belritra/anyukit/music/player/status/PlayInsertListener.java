/*
 * Listener receiving an id plus a raw untyped List, so implementers must cast its elements.
 */
package com.belritra.anyukit.music.player.status;

import java.util.List;

public interface PlayInsertListener {

    /**
     * 插入播放列表时回调
     */
    void onPlayInsert(long id, List playList);
}
