// Stand-in for the vendor's build of LibVLC, the RTSP player (described below).
package org.videolan.libvlc;

import android.view.Surface;

/**
 * Stand-in for the vendor's build of LibVLC, the RTSP player. A renderer, so plain: it keeps the
 * surface it is given and the address it is asked to play (getMRL), and draws nothing.
 */
public class LibVLC {
    private Surface surface;
    private String mrl;

    public void attachSurface(Surface surface) {
        this.surface = surface;
    }

    public void detachSurface() {
        surface = null;
    }

    public void playMyMRL(String mrl) {
        this.mrl = mrl;
    }

    public String getMRL() {
        return mrl;
    }
}
