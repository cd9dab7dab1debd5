package com.belritra.anyukit.music.player.status;

//播放生命周期
public interface PlayLifeCycle {

    /**
     * direction and position are passed through as given; their meaning is not fixed here.
     */
    void lifePlay(int direction, int position);//播放

    void lifePause();//暂停

    void lifePrepare();//准备

    void lifeError(Exception e);//错误

    void lifeReset();//重置

    void lifeCancelAll();//释放

    void lifeInit(int length);//初始化
}
