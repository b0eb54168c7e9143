// Stand-in of the host platform's thread pool: tasks run on pool threads carrying a copy of the caller's request context.
package kd.bos.threads;

import kd.bos.context.RequestContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ThreadPool {

    private final ExecutorService executor;

    ThreadPool(ExecutorService executor) {
        this.executor = executor;
    }

    public <T> Future<T> submit(Callable<T> task) {
        RequestContext context = RequestContext.get().copy();
        return executor.submit(() -> {
            RequestContext.set(context);
            return task.call();
        });
    }

    public void execute(Runnable task) {
        RequestContext context = RequestContext.get().copy();
        executor.execute(() -> {
            RequestContext.set(context);
            task.run();
        });
    }
}
