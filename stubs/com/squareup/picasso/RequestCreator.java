// Stand-in for Picasso 2.71828's RequestCreator, on the first version's RequestCreator (com.c.b.y).
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import com.c.b.r;
import com.c.b.u;
import com.c.b.y;

import java.io.IOException;

public final class RequestCreator extends y {
    public final Request.Builder data = new Request.Builder();

    RequestCreator(u loader, Uri uri) {
        super(loader, uri);
    }

    public RequestCreator priority(Picasso.Priority priority) {
        b(u.e.values()[priority.ordinal()]);
        return this;
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
        // A null policy counts as NO_STORE here, where the library throws.
        a(policy == MemoryPolicy.NO_CACHE ? r.NO_CACHE : r.NO_STORE);
        for (MemoryPolicy more : additional) {
            a(more == MemoryPolicy.NO_CACHE ? r.NO_CACHE : r.NO_STORE);
        }
        return this;
    }

    /** Loads synchronously (not on the main thread), sized and cropped as data says. */
    public Bitmap get() throws IOException {
        a(data.targetWidth, data.targetHeight);
        a.a = data.centerCrop;
        return a();
    }
}
