// Stand-in for the maker's libtask library (not served by any registry): one worker thread that runs queued conductors, callbacks on the main thread.
package com.lantalio.libtask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lantalio.tools.log.QLog;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * One daemon thread, started at class load, runs queued conductors in turn; ADD_INSERT2HEAD puts a
 * job first. Each job posts start, request, then result, or error when execute threw or gave null,
 * then end to every non-null callback on the main thread, with fromCache false.
 */
public class ChiefGuard {

    private static final ChiefGuard INSTANCE = new ChiefGuard();

    private final LinkedBlockingDeque<Job> queue = new LinkedBlockingDeque<Job>();

    private ChiefGuard() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        runJob(queue.takeFirst());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ChiefGuard");
        worker.setDaemon(true);
        worker.start();
    }

    public static ChiefGuard getInstance() {
        return INSTANCE;
    }

    public void addTask(Context ctx, AbsConductor conductor, Ticket ticket) {
        Job job = new Job(ctx, conductor);
        if (ticket != null && ticket.has(Ticket.RequestFeature.ADD_INSERT2HEAD)) {
            queue.addFirst(job);
        } else {
            queue.addLast(job);
        }
    }

    private void runJob(Job job) {
        Handler main = new Handler(Looper.getMainLooper());
        AbsConductor conductor = job.conductor;
        post(main, conductor, Msg.START);
        post(main, conductor, Msg.REQUEST);
        byte[] body;
        try {
            body = conductor.execute(job.ctx);
        } catch (Throwable e) {
            QLog.e(e);
            body = null;
        }
        conductor.setResult(body);
        post(main, conductor, body != null ? Msg.RESULT : Msg.ERROR);
        post(main, conductor, Msg.END);
    }

    private void post(Handler main, final AbsConductor conductor, final Msg msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (TaskCallback cb : conductor.getCallbacks()) {
                    if (cb == null) {
                        continue;
                    }
                    switch (msg) {
                        case START: cb.onMsgStart(conductor, false); break;
                        case REQUEST: cb.onMsgRequest(conductor, false); break;
                        case RESULT: cb.onMsgResult(conductor, false); break;
                        case ERROR: cb.onMsgError(conductor, false); break;
                        default: cb.onMsgEnd(conductor, false); break;
                    }
                }
            }
        });
    }

    private enum Msg { START, REQUEST, RESULT, ERROR, END }

    private static final class Job {
        final Context ctx;
        final AbsConductor conductor;

        Job(Context ctx, AbsConductor conductor) {
            this.ctx = ctx;
            this.conductor = conductor;
        }
    }
}
