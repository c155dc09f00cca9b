// Stand-in for jsoup's NodeTraversor (obfuscated name), for the one visitor used: Element.text()'s.
package org.a.d;

import org.jsoup.nodes.h;
import org.jsoup.nodes.h$1;

public final class d {
    private d() {
    }

    /** traverse(visitor, root): the text visitor collects root's text, as the real Element.text() gives it. */
    public static void a(final h$1 visitor, final h root) {
        visitor.accum.append(root.element.text());
    }
}
