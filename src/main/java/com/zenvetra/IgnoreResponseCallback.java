/*
 * OkHttp callback that only logs: the exception for a failed call, or the response for a completed
 * one. It does no further handling.
 */
package com.zenvetra;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

final class IgnoreResponseCallback implements Callback {
    final AchievementReporter reporter;

    IgnoreResponseCallback(final AchievementReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        AppUtils.logError(e);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        AppUtils.logValue(response);
    }
}
