// Stand-in for jsoup's Collector (obfuscated name); hands on to the real jsoup.
package org.a.d;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.h;
import org.jsoup.select.Collector;

public final class a_2 {
    private a_2() {
    }

    /** collect(evaluator, root): the matching elements in document order. */
    public static b_2 a(final c_2 evaluator, final h root) {
        final b_2 elements = new b_2();
        for (final Element element : Collector.collect(evaluator.evaluator, root.element)) {
            elements.add(new h(element));
        }
        return elements;
    }
}
