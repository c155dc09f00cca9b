/*
 * Runs a boost as a WorkManager worker: startWork hands a future's completer to a callback bound
 * to this worker and returns that future, so the work ends when the callback completes it.
 * onStopped marks any held task handle cancelled and drops it. The shared Companion scheduler also
 * gives the unique work name that NotificationReceiver uses to cancel this work.
 */
package com.zenvetra.boost;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import callbacks.CallbackHandler;

import com.google.common.util.concurrent.ListenableFuture;

import core.BoostTracker;

import scheduling.BoostScheduler;

import tasks.TaskHandle;

public final class Booster extends ListenableWorker {

    /**
     * One scheduler shared by all instances and by other classes through Booster.Companion.
     */
    public static final BoostScheduler Companion = new BoostScheduler(23, 0);

    public TaskHandle task;
    public final Context context;
    public final BoostTracker tracker;

    public Booster(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        tracker = new BoostTracker();
    }

    @Override
    public final void onStopped() {
        super.onStopped();
        TaskHandle handle = this.task;
        if (handle != null) {
            handle.cancelled = true;
        }
        this.task = null;
    }

    @Override
    public final ListenableFuture startWork() {
        // Hands a completer to the boost callback; an exception from it fails the returned future.
        CallbackHandler callback = new CallbackHandler(this, 1);
        CallbackToFutureAdapter.Completer completer = new CallbackToFutureAdapter.Completer();
        CallbackToFutureAdapter.SafeFuture future = new CallbackToFutureAdapter.SafeFuture(completer);
        completer.future = future;
        completer.tag = CallbackHandler.class;
        try {
            // If attachCompleter throws, the catch below fails the future instead of letting the
            // exception escape startWork.
            Object tag = callback.attachCompleter(completer);
            if (tag != null) {
                // A non-null tag from the callback replaces the default class tag set above.
                completer.tag = tag;
            }
        } catch (Exception e) {
            future.delegate.setException(e);
        }
        return future;
    }
}
