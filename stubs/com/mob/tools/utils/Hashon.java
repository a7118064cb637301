// Stand-in for the com.mob SDK's JSON mapper (the maker's closed SDK): only the interface by which a
// value names the form that it is sent in.
package com.mob.tools.utils;

public class Hashon {

    public interface TabulateAdapter {
        Object tabulate();
    }
}
