/*
 * Describes one grid item: the four identity fields passed to models.GameItem, plus a description,
 * counts, rating, timestamp, usage, and icon and media URIs. Items are built from a JSON object by
 * fromJson or restored from a Parcel. writeToParcel writes the fields in exactly the order the
 * Parcel constructor reads them, so the two must change together. The icon URI and path are
 * computed on first request and cached in fields that are also parceled. The nested comparators
 * order lists by title, count, timestamp and usage, or number, and DiffCallback compares an old
 * and a new list entry by entry.
 */
package com.zenvetra;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemInfo extends models.GameItem implements Parcelable {
    String description;
    String info;
    int count;
    float rating;
    int number;
    String actionUrl;
    long timestamp;
    long usage;
    private String path;
    String mediaName;
    Uri iconUri;
    Uri mediaUri;
    String searchKey;

    protected ItemInfo(final Parcel parcel) {
        // Java evaluates these arguments left to right, so the four strings are read in the order
        // writeToParcel wrote type, key, subcategory and title.
        super(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString());
        // Each default here is replaced by a read below; what matters is that the reads match the
        // write order one for one.
        count = 0;
        rating = 0;
        number = 0;
        actionUrl = null;
        timestamp = 0;
        usage = 0;
        path = null;
        mediaName = null;
        iconUri = null;
        mediaUri = null;
        description = null;
        info = null;
        description = parcel.readString();
        info = parcel.readString();
        // selected is stored as an int: 1 reads back as true, and any other value reads back as
        // false.
        selected = parcel.readInt() == 1;
        count = parcel.readInt();
        rating = parcel.readFloat();
        number = parcel.readInt();
        actionUrl = parcel.readString();
        timestamp = parcel.readLong();
        usage = parcel.readLong();
        path = parcel.readString();
        mediaName = parcel.readString();
        // The Uri class loader lets the parcel recreate the Uri objects.
        iconUri = parcel.readParcelable(Uri.class.getClassLoader());
        mediaUri = parcel.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Optional fields start at zero or null, so the icon and path getters fill them lazily on
     * first use.
     */
    public ItemInfo(final String type, final String category, final String subcategory, final String title) {
        super(type, category, subcategory, title);
        count = 0;
        rating = 0;
        number = 0;
        actionUrl = null;
        timestamp = 0;
        usage = 0;
        path = null;
        mediaName = null;
        iconUri = null;
        mediaUri = null;
    }

    static ItemInfo fromJson(final JSONObject json) {
        // get localized names
        final String name = AppUtils.getLocalizedString(json, "names");
        // Entries without a localized name are dropped by returning null, so callers must skip
        // null results.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // create an instance described by JSON object
        final ItemInfo info = new ItemInfo(
                AppUtils.getStringOrEmpty(json, "type"),
                AppUtils.getStringOrEmpty(json, "first"),
                AppUtils.getStringOrEmpty(json, "second"),
                name
        );
        // set each members
        info.description = AppUtils.getStringOrEmpty(json, "desc");
        info.info = AppUtils.getStringOrEmpty(json, "info");
        info.iconUri = parseUri(AppUtils.getStringOrEmpty(json, "icon_url"));
        // Only the first entry of media_urls is used; an absent or empty array leaves mediaUri
        // null.
        final JSONArray media = AppUtils.getJsonArraySafe(json, "media_urls");
        if ((media != null) && (media.length() > 0)) {
            info.mediaUri = parseUri(AppUtils.getStringAt(media, 0));
        }
        info.rating = AppUtils.getFloatSafe(json, "rating");
        info.count = AppUtils.getIntSafe(json, "count");
        info.number = AppUtils.getIntSafe(json, "number");
        info.actionUrl = AppUtils.getStringOrEmpty(json, "action_url");
        return info;
    }

    private static Uri parseUri(final String url) {
        // Empty or null text maps to null, which the icon getters treat as not yet set.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    final Uri getIconUrl(final String densityBucket) {
        if (iconUri == null) {
            // Builds an http URL with the path v1/images/icons/<key>/<densityBucket>.png. Because
            // it shares the iconUri cache with getIconUri, whichever getter runs first fixes the
            // value, and a later call with another bucket still returns that first result.
            iconUri = new Uri.Builder()
                    .scheme("http").authority("res.sample-assets.example")
                    .path("v1/images/icons").appendPath(key).appendPath(densityBucket + ".png")
                    .build();
        }
        return iconUri;
    }

    /**
     * The path "key/subcategory", as App.joinPath builds it, is computed once and cached. Because
     * it is also parceled, a restored item keeps the cached path.
     */
    final String getPath() {
        if (path == null) {
            // The cached path is not recomputed if key or subcategory change afterwards.
            path = App.joinPath(key, subcategory);
        }
        return path;
    }

    final Uri getIconUri() {
        if (iconUri == null) {
            // Shares iconUri with getIconUrl, so an icon set from JSON or by getIconUrl is
            // returned unchanged.
            iconUri = App.iconUri(key, subcategory);
        }
        return iconUri;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // write parcelable information
        dest.writeString(type);
        dest.writeString(key);
        dest.writeString(subcategory);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(info);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(count);
        dest.writeFloat(rating);
        dest.writeInt(number);
        dest.writeString(actionUrl);
        dest.writeLong(timestamp);
        dest.writeLong(usage);
        // A null path is written as-is; it reads back as null and is recomputed on demand.
        dest.writeString(path);
        dest.writeString(mediaName);
        // The flags are passed on to each Uri; a null Uri is written as a null marker and reads
        // back as null.
        dest.writeParcelable(iconUri, flags);
        dest.writeParcelable(mediaUri, flags);
    }

    public static final class NameComparator implements Comparator {
        private final Collator collator;

        public NameComparator() {
            // The collator compares titles by the default locale's rules rather than by raw char
            // codes.
            collator = Collator.getInstance();
        }

        @Override
        public final int compare(final Object lhs, final Object rhs) {
            final ItemInfo left = (ItemInfo) lhs;
            final ItemInfo right = (ItemInfo) rhs;
            return collator.compare(left.title, right.title);
        }

    }

    static final class CountComparator implements Comparator {
        private final Collator collator;

        CountComparator() {
            collator = Collator.getInstance();
        }

        @Override
        public final int compare(final Object lhs, final Object rhs) {
            final ItemInfo left = (ItemInfo) lhs;
            final ItemInfo right = (ItemInfo) rhs;
            // Subtracting left from right puts larger counts first: counts 5 and 2 give 2 - 5 =
            // -3, so 5 sorts before 2. Equal counts fall back to title order.
            final int comparison = (right.count - left.count);
            return (comparison != 0) ? comparison : collator.compare(left.title, right.title);
        }

    }

    static final class PopularityComparator implements Comparator {
        private final Collator collator;

        PopularityComparator() {
            collator = Collator.getInstance();
        }

        private static int sign(final long value) {
            // Reduces a long difference to -1, 0 or 1, because casting it to int would keep only
            // the low 32 bits; a difference of 2^32 would then read as 0.
            return (value > 0) ? 1 : ((value < 0) ? -1 : 0);
        }

        @Override
        public final int compare(final Object lhs, final Object rhs) {
            final ItemInfo left = (ItemInfo) lhs;
            final ItemInfo right = (ItemInfo) rhs;
            // Newer timestamps sort first, then higher usage, then title.
            long comparison = (right.timestamp - left.timestamp);
            if (comparison != 0) {
                return sign(comparison);
            }
            comparison = (right.usage - left.usage);
            return (comparison != 0) ? sign(comparison) : collator.compare(left.title, right.title);
        }

    }

    public static final class NumberComparator implements Comparator {
        @Override
        public final int compare(final Object lhs, final Object rhs) {
            final ItemInfo left = (ItemInfo) lhs;
            final ItemInfo right = (ItemInfo) rhs;
            // Ascending by number: 3 comes before 7 because 3 - 7 is negative.
            return (left.number - right.number);
        }

    }

    static final class DiffCallback extends android.support.v7.g.c_2.a_2 {

        private final List<ItemInfo> oldItems;
        private final List<ItemInfo> newItems;

        DiffCallback(final List<ItemInfo> oldItems, final List<ItemInfo> newItems) {
            AppUtils.logCaller();
            // Stores references to both lists, not copies, and reads them by index.
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        private static boolean uriEquals(final Uri lhs, final Uri rhs) {
            // Null-safe Uri equality: two nulls are equal, while null and non-null are not.
            return ((lhs == null) && (rhs == null)) || ((lhs != null) && lhs.equals(rhs));
        }

        @Override
        public final int a() {
            return oldItems.size();
        }

        @Override
        public final int b() {
            return newItems.size();
        }

        @Override
        public final boolean a(final int oldItemPosition, final int newItemPosition) {
            final ItemInfo oldInfo = oldItems.get(oldItemPosition);
            final ItemInfo newInfo = newItems.get(newItemPosition);
            // Two entries count as the same item when type, key and subcategory all match; the
            // other fields are compared in b.
            return TextUtils.equals(oldInfo.type, newInfo.type)
                    && TextUtils.equals(oldInfo.key, newInfo.key)
                    && TextUtils.equals(oldInfo.subcategory, newInfo.subcategory);
        }

        @Override
        public final boolean b(final int oldItemPosition, final int newItemPosition) {
            final ItemInfo oldInfo = oldItems.get(oldItemPosition);
            final ItemInfo newInfo = newItems.get(newItemPosition);
            // Compares every displayed field. path and mediaName are not compared, so changes to
            // them alone are not reported.
            return TextUtils.equals(oldInfo.title, newInfo.title)
                    && TextUtils.equals(oldInfo.description, newInfo.description)
                    && TextUtils.equals(oldInfo.info, newInfo.info)
                    && (oldInfo.selected == newInfo.selected)
                    && (oldInfo.count == newInfo.count)
                    && (oldInfo.rating == newInfo.rating)
                    && (oldInfo.number == newInfo.number)
                    && TextUtils.equals(oldInfo.actionUrl, newInfo.actionUrl)
                    && (oldInfo.timestamp == newInfo.timestamp)
                    && (oldInfo.usage == newInfo.usage)
                    && uriEquals(oldInfo.iconUri, newInfo.iconUri)
                    && uriEquals(oldInfo.mediaUri, newInfo.mediaUri);
        }

    }

    /**
     * Parcelable requires this static creator, which rebuilds items through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR
            = new Parcelable.Creator() {
        @Override
        public final ItemInfo createFromParcel(final Parcel in) {
            return new ItemInfo(in);
        }

        @Override
        public final ItemInfo[] newArray(final int size) {
            return new ItemInfo[size];
        }
    };

}
