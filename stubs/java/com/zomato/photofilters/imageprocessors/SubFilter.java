// Stand-in for PhotoFilters' SubFilter: one colour operation of a Filter.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Maps one ARGB pixel to its filtered value. */
    int process(int argb);
}
