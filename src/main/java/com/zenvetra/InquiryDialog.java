/*
 * Builds the inquiry dialog and the snackbar helpers that lead to it. The dialog's click listener
 * picks an action from the clicked index. Index 0 opens the help page, 1 starts a mail giving an
 * opinion, and any other index starts a mail asking a question; each case logs a click_button
 * event. The mail's address and subject come from string resources, and its body carries the
 * device, OS release, app version and current time. Both kinds of launch show a failure toast when
 * they cannot start.
 */
package com.zenvetra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;

import java.lang.ref.WeakReference;

public final class InquiryDialog {
    public static AlertDialog showInquiryDialog(final Activity activity) {
        AppUtils.logCaller();
        // Returns null instead of a dialog when the activity is already gone, so callers must
        // handle a null result.
        if (AppUtils.isActivityGone(activity)) {
            return null;
        }
        // show the inquiry dialog
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        return new AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .a()
                .c(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog,
                                              final int which) {
                        AppUtils.logCaller();
                        if (AppUtils.isActivityGone(activityRef.get())) {
                            return;
                        }
                        // The application instance, not the activity, is used as the context for
                        // launching and for toasts.
                        final Context context = App.getInstance();
                        if (context == null) {
                            return;
                        }
                        if (which == 0) {
                            // launch an intent
                            if (!AppUtils.openUrl(context, HttpClientFactory.buildSiteUrl("help"))) {
                                // show an error message
                                AppUtils.showToast(context, R.string.failed_launch);
                            }
                            App.logEventWithParam("click_button",
                                    "action_name", "inquiry_help");
                            return;
                        }
                        // get the texts
                        final int addrResourceId;
                        final int typeResourceId;
                        final String param;
                        if (which == 1) {
                            addrResourceId = R.string.address_inquiry_opinion;
                            typeResourceId = R.string.inquiry_opinion;
                            param = "inquiry_opinion";
                        } else {
                            addrResourceId = R.string.address_inquiry_question;
                            typeResourceId = R.string.inquiry_question;
                            param = "inquiry_question";
                        }
                        App.logEventWithParam("click_button",
                                "action_name", param);
                        // make a mail intent
                        AppUtils.logCaller();
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SENDTO);
                        // Needed because the intent is started from the application context rather
                        // than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("text/plain");
                        intent.setData(Uri.parse("mailto:" + context.getString(addrResourceId)));
                        // put subject
                        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(
                                R.string.inquiry_title, context.getString(typeResourceId)));
                        // put the body text
                        final String device = Build.BRAND + " " + Build.PRODUCT + " " + Build.MODEL;
                        // kk is the 1-24 hour of day, so midnight shows as 24:00 rather than
                        // 00:00; E adds the abbreviated day of week in the default locale.
                        final CharSequence date = DateFormat.format("MM/dd(E) kk:mm", System.currentTimeMillis());
                        final String body = context.getString(R.string.inquiry_body, device,
                                Build.VERSION.RELEASE, AppUtils.getVersionName(context), date);
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                        // launch the default mail client
                        if (!AppUtils.startActivitySafe(context, intent)) {
                            AppUtils.showToast(context, R.string.failed_launch);
                        }
                    }
                })
                .b((DialogInterface.OnClickListener) null)
                .c();
    }

    public static void bindButton(final View view, final int text, final int label,
                           final View.OnClickListener listener) {
        AppUtils.logCaller();
        // show a snack bar
        AppUtils.showSnackbar(view.findViewById(R.id.container), text, label, listener);
    }

    public static void bindInquiryButton(final View view, final int text,
                                  final View.OnClickListener listener) {
        AppUtils.logCaller();
        bindButton(view, text, R.string.inquire, listener);
    }

}
