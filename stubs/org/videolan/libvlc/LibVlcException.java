// Stand-in for the vendor's build of LibVLC (described below).
package org.videolan.libvlc;

/**
 * Stand-in for the vendor's LibVLC build: the player could not be started.
 */
public class LibVlcException extends Exception {
}
