package com.zenvetra.boost;

import android.content.Context;

import androidx.work.WorkerParameters;

import callbacks.CallbackHandler;

import core.BoostTracker;

import f2.q;

import h7.a_2;

import p.i_2;
import p.k_2;

import scheduling.BoostScheduler;

import tasks.TaskHandle;

public final class Booster extends q {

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
    public final a_2 startWork() {
        // Hands a completer to the boost callback; an exception from it fails the returned future.
        CallbackHandler callback = new CallbackHandler(this, 1);
        i_2 completer = new i_2();
        k_2 future = new k_2(completer);
        completer.b = future;
        completer.a = CallbackHandler.class;
        try {
            Object tag = callback.attachCompleter(completer);
            if (tag != null) {
                completer.a = tag;
            }
        } catch (Exception e) {
            future.k.j(e);
        }
        return future;
    }
}
