/*
 * Wraps a native audio and video player behind one shared instance, created in the static block
 * after the library load. The native methods start, pause, seek and stop playback and report size,
 * position and duration. Two private methods pass frame data and the end of playback to the
 * registered LgPlayInterface.
 */
package com.zenvevan.lgwifilib;

import android.util.Log;

public class lgAVPlayer {

    static {
        try {
            System.loadLibrary("lgAVPlayer");

        } catch (UnsatisfiedLinkError e) {
            Log.e("lgError", "Can not load lgAVPlayer.so");
        }
        // mLgAVPlayer has no initialiser of its own, so its later declaration does not overwrite
        // this assignment.
        mLgAVPlayer = new lgAVPlayer();
    }

    private static lgAVPlayer mLgAVPlayer;
    public LgPlayInterface lgPlayInterface = null;
    public byte Volume = 100;//音量


    public void registerLgPlay(LgPlayInterface lgPlayInterface) {
        this.lgPlayInterface = lgPlayInterface;
    }

    public static lgAVPlayer getInstance() {
        return mLgAVPlayer;
    }

    //----------------------------------------------------------------------------------------------------

    public native int StartPlay(int CodeType, String URL);

    public native void StopPlay();

    public native void PausePlay();

    public native void ContinuePlay();

    public native void SeekTimeMs(double TimeMs);

    public native int GetWidth();

    public native int GetHeight();

    public native long GetCurTimeMs();

    public native long GetDurTimeMs();

    public native int PlayState();

    //lg SurFaceView Stream
    private void lgCallbacAVPlayerStream(byte[] Data) {
        if (lgPlayInterface != null) {
            // Width and height are read again from the native side for every frame.
            lgPlayInterface.playYua(Data, GetWidth(), GetHeight());
        }

    }

    //lg SurFaceView SateCallback
    private void lgCallbacAVPlayerSate(int CurTimeMs) {
        Log.i("ddd", "AVPlayerSate: " + CurTimeMs + "   W:" + GetWidth() + "   H:" + GetHeight() + "  Time:" + GetCurTimeMs() + "   dur:" + GetDurTimeMs() + "   Volume:" + Volume);
        // Only state 3 triggers playEnd; every call logs the size, position and duration, each
        // read through a native call.
        if (lgPlayInterface != null && CurTimeMs == 3) {

            lgPlayInterface.playEnd();
        }
    }

}
