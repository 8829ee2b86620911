/*
 * Base activity that gives subclasses three things: a single-thread executor for background work,
 * a handler for posting results to the main thread, and an optional fixed thread pool paired with
 * a countdown latch. Both executors are shut down when the activity is destroyed.
 */
package com.galriren.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExecutorsActivity extends AppCompatActivity {

    /**
     * Created with the activity, so work can be submitted from onCreate on. Tasks run one at a
     * time in submission order.
     */
    protected ExecutorService executorService = Executors.newSingleThreadExecutor();
    protected CountDownLatch latch;
    protected ExecutorService awaitExecutor;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdown lets tasks already queued finish but accepts no new ones. A later submit
            // throws RejectedExecutionException.
            executorService.shutdown();
        }
        if (awaitExecutor != null) {
            awaitExecutor.shutdown();
        }
    }

    // Método para obtener el executorService
    public ExecutorService getExecutorService() {
        return executorService;
    }

    // Método para obtener el awaitExecutor
    public ExecutorService getAwaitExecutor() {
        return awaitExecutor;
    }

    // Método para obtener el mainHandler
    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Pool size and latch count are equal. For example, count 3 gives three threads and a latch
     * that opens after three countDown calls.
     */
    protected void initializeAwaitExecutor(int count) {
        awaitExecutor = Executors.newFixedThreadPool(count);
        latch = new CountDownLatch(count);
    }
}
