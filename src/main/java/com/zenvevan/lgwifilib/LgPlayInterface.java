/*
 * Listener that receives frame buffers, with frame info or size, and the end of playback.
 */
package com.zenvevan.lgwifilib;

/**
 * 播放回调接口
 */
public interface LgPlayInterface {
    void playEnd();

    void playYua(lgFrameInFo frameInFo, byte[] frameBuf);

    void playYua(byte[] frameBuf, int mWidth, int mHeight);
}
