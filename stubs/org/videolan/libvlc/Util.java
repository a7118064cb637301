// Stand-in for the vendor's build of LibVLC (described below).
package org.videolan.libvlc;

/**
 * Stand-in for the vendor's LibVLC build: gives the process's one player.
 */
public class Util {
    private static LibVLC instance;

    public static synchronized LibVLC getLibVlcInstance() throws LibVlcException {
        if (instance == null) {
            instance = new LibVLC();
        }
        return instance;
    }
}
