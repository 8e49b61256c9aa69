/*
 * A plain mutable holder passed with each frame's bytes to playYua; tests fill it through
 * Frames.info.
 */
package com.zenvevan.lgwifilib;

/**
 * One frame's description: StreamFormat 0 is an I420 frame of Width x Height, 1 an encoded image.
 */
public class lgFrameInFo {
    public int StreamFormat;
    public int Width;
    public int Height;
}
