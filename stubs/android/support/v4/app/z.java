package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.util.ArrayList;

// Stand-in for the support library's NotificationCompat (short name z): Builder c_2, Action a_2.
public class z {
    /** NotificationCompat.Action; its icon argument was a constant and is left out. */
    public static class a_2 {
        final CharSequence title;
        final PendingIntent intent;

        public a_2(CharSequence title, PendingIntent intent) {
            this.title = title;
            this.intent = intent;
        }
    }

    /** NotificationCompat.Builder; the app sets some of its fields directly. */
    public static class c_2 {
        /** contentIntent */
        public PendingIntent e;
        /** large icon */
        public Bitmap h;
        /** priority */
        public int k;
        /** colorized, colorizedSet */
        public boolean x, y;
        /** category */
        public String z_2;
        /** color */
        public int B = Notification.COLOR_DEFAULT;
        /** the base notification (deleteIntent, flags, when) */
        public Notification M = new Notification();

        private final Context context;
        private final String channelId;
        private final ArrayList<a_2> actions = new ArrayList<>();
        private int smallIcon;
        private CharSequence text, info;

        public c_2(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
            M.when = System.currentTimeMillis();
        }

        /** setSmallIcon */
        public c_2 a(int icon) {
            smallIcon = icon;
            return this;
        }

        /** setOngoing */
        public c_2 a(boolean ongoing) {
            if (ongoing) M.flags |= Notification.FLAG_ONGOING_EVENT;
            else M.flags &= ~Notification.FLAG_ONGOING_EVENT;
            return this;
        }

        /** setContentText */
        public c_2 a(CharSequence text) {
            this.text = text;
            return this;
        }

        /** setContentInfo */
        public c_2 b(CharSequence info) {
            this.info = info;
            return this;
        }

        /** addAction */
        public c_2 a(a_2 action) {
            actions.add(action);
            return this;
        }

        /** build */
        @SuppressWarnings("deprecation")
        public Notification a() {
            Notification.Builder b = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
            // Of M only when, deleteIntent and the ongoing flag reach the built notification,
            // while NotificationCompat's builder also carries over its other flags, sound,
            // vibration, lights and ticker.
            b.setWhen(M.when).setSmallIcon(smallIcon).setLargeIcon(h).setContentText(text).setContentInfo(info)
                    .setContentIntent(e).setDeleteIntent(M.deleteIntent).setCategory(z_2).setPriority(k).setColor(B)
                    .setOngoing((M.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            if (y && Build.VERSION.SDK_INT >= 26) b.setColorized(x);
            for (a_2 action : actions)
                b.addAction(new Notification.Action.Builder(0, action.title, action.intent).build());
            return b.build();
        }
    }
}
