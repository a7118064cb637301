/*
 * Bit-flag constants for layout attributes; each uses its own bit, so several can be OR-ed into
 * one int and tested with a mask.
 */
package com.telririo.ipcam.autolayout.attr;

public interface Attrs
{
    int WIDTH = 1 << 0;
    int HEIGHT = 1 << 1;
    int TEXTSIZE = 1 << 2;

    int MARGIN = 1 << 4;
    int MARGIN_LEFT = 1 << 5;
    int MARGIN_TOP = 1 << 6;
    int MARGIN_RIGHT = 1 << 7;
    int MARGIN_BOTTOM = 1 << 8;

    /**
     * PADDING takes bit 3, the bit left free between TEXTSIZE and MARGIN, so it overlaps no other
     * flag.
     */
    int PADDING = 1 << 3;
    int PADDING_LEFT = 1 << 9;
    int PADDING_TOP = 1 << 10;
    int PADDING_RIGHT = 1 << 11;
    int PADDING_BOTTOM = 1 << 12;
}
