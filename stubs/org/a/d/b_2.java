// Stand-in for jsoup's Elements (obfuscated name): a list of wrapped elements.
package org.a.d;

import java.util.ArrayList;

import org.jsoup.nodes.h;

public class b_2 extends ArrayList<h> {
}
