// Stand-in for jsoup's Evaluator (obfuscated names); wraps the real evaluators.
package org.a.d;

import org.jsoup.select.Evaluator;

public abstract class c_2 {
    final Evaluator evaluator;

    c_2(final Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /** Evaluator.Tag. */
    public static final class c_3 extends c_2 {
        public c_3(final String tagName) {
            super(new Evaluator.Tag(tagName));
        }
    }

    /** Evaluator.AttributeWithValue. */
    public static final class b_2 extends c_2 {
        public b_2(final String key, final String value) {
            super(new Evaluator.AttributeWithValue(key, value));
        }
    }
}
