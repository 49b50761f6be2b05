// Stand-in (stubs/) for the Fragmentation library, which no registry serves.
package me.yokeyword.fragmentation;

/**
 * Stand-in for the Fragmentation library's ISupportFragment, which no registry serves: the type of
 * a fragment that another one can start.
 */
public interface ISupportFragment {
}
