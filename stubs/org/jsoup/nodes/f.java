// Stand-in for jsoup's Document (obfuscated name, real package): wraps a real jsoup Document.
package org.jsoup.nodes;

public class f extends h {
    public f(final Document document) {
        super(document);
    }
}
