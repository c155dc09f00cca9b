// Stand-in for jsoup's Element (obfuscated name, real package): wraps a real jsoup Element.
// No anonymous classes here: the binary name h$1 belongs to the separate top-level class.
package org.jsoup.nodes;

public class h {
    public final Element element;

    public h(final Element element) {
        this.element = element;
    }

    /** attr(key): "" when missing. */
    public String c(final String key) {
        return element.attr(key);
    }
}
