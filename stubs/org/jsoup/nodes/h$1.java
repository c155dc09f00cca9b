// Stand-in for the text-collecting visitor of jsoup's Element.text() (a top-level class under that binary name).
package org.jsoup.nodes;

public class h$1 {
    public final StringBuilder accum;

    public h$1(final h element, final StringBuilder accum) {
        this.accum = accum;
    }
}
