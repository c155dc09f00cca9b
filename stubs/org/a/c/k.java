// Stand-in for jsoup's TreeBuilder (obfuscated name): parses through the real jsoup Parser.
package org.a.c;

import java.io.Reader;

import org.jsoup.nodes.f;
import org.jsoup.parser.ParseSettings;
import org.jsoup.parser.Parser;

public abstract class k {
    abstract Parser parser();

    /** defaultSettings. */
    public ParseSettings a() {
        return parser().settings();
    }

    /** parse(reader, baseUri, errors, settings); errors are not tracked (only noTracking is passed). */
    public f b(final Reader reader, final String baseUri, final e errors, final ParseSettings settings) {
        return new f(parser().settings(settings).parseInput(reader, baseUri));
    }
}
