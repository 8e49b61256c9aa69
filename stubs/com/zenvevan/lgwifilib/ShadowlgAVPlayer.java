// Stand-in for the camera's native player library (lgAVPlayer), which can't be had here. A
// Robolectric shadow of the natives that lgAVPlayer calls; its deliver... calls play the
// library's part through lgAVPlayer's private callbacks, by name.
package com.zenvevan.lgwifilib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = lgAVPlayer.class, isInAndroidSdk = false)
public class ShadowlgAVPlayer {
    private static int width;
    private static int height;

    @Implementation
    protected int GetWidth() {
        return width;
    }

    @Implementation
    protected int GetHeight() {
        return height;
    }

    /** A decoded frame of the given size. */
    public static void deliverFrame(byte[] data, int frameWidth, int frameHeight) {
        width = frameWidth;
        height = frameHeight;
        ReflectionHelpers.callInstanceMethod(lgAVPlayer.getInstance(), "lgCallbacAVPlayerStream",
                ClassParameter.from(byte[].class, data));
    }

    public static void deliverState(int state) {
        ReflectionHelpers.callInstanceMethod(lgAVPlayer.getInstance(), "lgCallbacAVPlayerSate",
                ClassParameter.from(int.class, state));
    }
}
