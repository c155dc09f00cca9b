// Stand-in for jsoup's HtmlTreeBuilder (obfuscated name): the real jsoup HTML parser.
package org.a.c;

import org.jsoup.parser.Parser;

public class b_2 extends k {
    private final Parser parser = Parser.htmlParser();

    @Override
    Parser parser() {
        return parser;
    }
}
