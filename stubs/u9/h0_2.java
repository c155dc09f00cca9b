// Stand-in for Picasso 2.71828's RequestCreator under its R8 name, on the first version's RequestCreator (com.c.b.y):
// b = the request data, f = priority (R8 ordinal+1: 1 LOW, 2 NORMAL, 3 HIGH), e = memory policy bits
// (1 NO_CACHE, 2 NO_STORE), c = get().
package u9;

import android.graphics.Bitmap;
import android.net.Uri;

import com.c.b.r;
import com.c.b.u;
import com.c.b.y;

import java.io.IOException;

public final class h0_2 extends y {
    public final f0_2 b = new f0_2();

    h0_2(u loader, Uri uri) {
        super(loader, uri);
    }

    public h0_2 f(int priority) {
        b(u.e.values()[priority - 1]);
        return this;
    }

    public h0_2 e(int policy) {
        if ((policy & 1) != 0) {
            a(r.NO_CACHE);
        }
        if ((policy & 2) != 0) {
            a(r.NO_STORE);
        }
        return this;
    }

    /** get(): loads synchronously (not on the main thread), sized and cropped as b says. */
    public Bitmap c() throws IOException {
        a(b.width, b.height);
        a.a = b.e;
        return a();
    }
}
