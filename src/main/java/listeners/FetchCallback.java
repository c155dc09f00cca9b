/*
 * Handles the OkHttp answer to a page fetch off the UI thread. It parses the body as UTF-8 HTML
 * with Jsoup, reads the trimmed title, and tries icon sources in turn until one loads; the title
 * and bitmap are then applied on the UI thread. Both callbacks clear the activity's pending fetch
 * state through resetPending, but onFailure does so only when the failed call is still the current
 * one or none is tracked.
 */
package listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.zenvetra.AppUtils;
import com.zenvetra.R;
import com.zenvetra.ui.directinput.DirectInputActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Ref;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Reads a fetched page for the direct input form: its title and an icon (the page's icon links,
 * then the site's usual icon files, then its og:image and twitter:image), and fills the form.
 */
public final class FetchCallback implements Callback {
    public final DirectInputActivity activity;
    public final Ref.ObjectRef<String> address;
    public final TextInputEditText urlField;
    public final boolean force;

    public FetchCallback(DirectInputActivity activity, Ref.ObjectRef<String> address, TextInputEditText urlField,
                         boolean force) {
        this.activity = activity;
        this.address = address;
        this.urlField = urlField;
        this.force = force;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        // A call cancelled by onStop fails late; a newer fetch keeps its state.
        if (activity.pendingCall == null || activity.pendingCall == call) {
            DirectInputActivity.resetPending(activity);
        }
    }

    /** The content attribute of the last element with attribute key=value, or "". */
    private static String lastValue(Document doc, String key, String value, String attribute) {
        // Matches come in document order, so the last one wins; for example, with two rel=icon
        // links the second href is used. A missing attribute on that element also gives the empty
        // string.
        Elements elements = doc.getElementsByAttributeValue(key, value);
        return elements.isEmpty() ? "" : elements.last().attr(attribute);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }
            String url = address.element;
            // Passing url as the base URI lets relative links in the page resolve against it.
            Document doc = Jsoup.parse(new String(body.bytes(), StandardCharsets.UTF_8), url);
            final String text = doc.title().trim();
            int size = activity.getResources().getDimensionPixelSize(R.dimen.cheat_direct_write_icon_size);
            Bitmap bm = null;
            // Rel names are tried in the order of iconRelNames; the first link that resolves and
            // loads ends the loop.
            for (String name : DirectInputActivity.iconRelNames) {
                String file = DirectInputActivity.resolveUrl(activity, url, lastValue(doc, "rel", name, "href"));
                bm = DirectInputActivity.loadIconBitmap(activity, file, size);
                if (bm != null) {
                    break;
                }
            }
            Uri uri = Uri.parse(url);
            // Reached only when no link loaded. Each usual file name is tried at the root of the
            // page's scheme and host, dropping the page's path and any port.
            for (int i = 0; bm == null && i < DirectInputActivity.iconFileNames.length; i++) {
                bm = DirectInputActivity.loadIconBitmap(activity,
                        uri.getScheme() + "://" + uri.getHost() + "/" + DirectInputActivity.iconFileNames[i], size);
            }
            if (bm == null) {
                bm = DirectInputActivity.loadIconBitmap(activity, lastValue(doc, "property", "og:image", "content"), size);
            }
            if (bm == null) {
                bm = DirectInputActivity.loadIconBitmap(activity, lastValue(doc, "name", "twitter:image", "content"), size);
            }
            // Copied to a final local so the UI-thread runnable can capture it.
            final Bitmap bitmap = bm;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The response can arrive after the screen has closed, and then nothing is
                    // touched.
                    if (AppUtils.isActivityGone(activity)) {
                        return;
                    }
                    urlField.setText(address.element);
                    TextInputEditText title = activity.findViewById(android.R.id.title);
                    // Without force a title already in the field is kept; an empty field is always
                    // filled.
                    if (force || TextUtils.isEmpty(title.getText())) {
                        title.setText(text);
                    }
                    ImageView imageView = activity.findViewById(android.R.id.icon);
                    // Without force the icon is set only when the form has neither a stored icon
                    // nor a drawn one; when forced, a null bitmap from a fruitless search clears
                    // the icon.
                    if (force || (activity.icon == null && imageView.getDrawable() == null)) {
                        activity.icon = bitmap;
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            AppUtils.logError(e);
        } finally {
            // Runs on every path, a null body included, so the pending state is cleared even when
            // nothing was read.
            DirectInputActivity.resetPending(activity);
        }
    }
}
