/*
 * Lazily creates one shared TaskExecutor through double-checked locking in getInstance. The
 * TaskExecutor builds its ThreadPoolExecutor only on the first warmUp or execute, so clearQueue
 * does nothing before that. All callers share one queue, and a clear drops tasks that any caller
 * submitted.
 */
package cn.telvenia.zdstob.util;

import android.os.AsyncTask;
import android.os.Build;

import cn.telvenia.zdstob.log.LoggerProvider;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {

    private static TaskExecutor instance;

    public static class TaskExecutor {
        private ThreadPoolExecutor executor;
        private int corePoolSize;//核心池的大小（即线程池中的线程数目大于这个参数时，提交的任务会被放进任务缓存队列）
        private int maxPoolSize;//线程池最大能容忍的线程数
        /**
         * This value is in seconds, because warmUp passes TimeUnit.SECONDS.
         */
        private long keepAliveTime;//线程存活时间

        public void execute(Runnable command) {
            // warmUp is synchronized, so callers that arrive at the same time on the first use
            // still create only one pool.
            warmUp();
            executor.execute(command);
        }

        public synchronized void warmUp() {
            if (executor == null) {
                // With an unbounded LinkedBlockingQueue, the pool adds threads beyond corePoolSize
                // only when the queue refuses a task, and this queue never does. With a core size
                // of 1, tasks run one at a time in the order they were submitted. AbortPolicy
                // comes into play only after shutdown.
                executor = new ThreadPoolExecutor(corePoolSize
                        ,maxPoolSize
                        ,keepAliveTime
                        , TimeUnit.SECONDS
                        , new LinkedBlockingQueue<Runnable>()
                        , Executors.defaultThreadFactory()
                        , new ThreadPoolExecutor.AbortPolicy());

            }
        }

        private TaskExecutor(int corePoolSize,int maxPoolSize,long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maxPoolSize = maxPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        /**
         * Only tasks still waiting in the queue are removed; a task that is already running
         * carries on.
         */
        public void clearQueue() {
            if (executor != null) {
                LoggerProvider.getLogger().debug("executor.getQueue().clear");
                executor.getQueue().clear();
            }

        }
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadPools.class) {
                if(instance == null) {
                    //获得cpu个数
                    int cpuCount = Runtime.getRuntime().availableProcessors();

                    System.out.println("cpu个数" + ":" + cpuCount);
                    // The sizes are fixed at one core thread, ten at most, and a one-second
                    // keep-alive; the CPU count is only printed.
                    instance = new TaskExecutor(1,10,1);
                }
            }

        }
        return instance;
    }

    static {
        createExecutor();
    }

    private static Executor createExecutor() {
        Executor executor;
        // From API 11 a new single-thread pool is used. Before that, the code reads AsyncTask's
        // executor by reflection and falls back to a new pool if the field cannot be read.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
            executor = new ThreadPoolExecutor(1,1,0, TimeUnit.SECONDS
                    ,new LinkedBlockingQueue<>());
        }else{
            try {
                Field declaredField = AsyncTask.class.getDeclaredField("sExecutor");
                declaredField.setAccessible(true);
                executor = (Executor) declaredField.get(null);
            } catch (Exception e) {
                executor = new ThreadPoolExecutor(1,1,0, TimeUnit.SECONDS
                        ,new LinkedBlockingQueue<>());
            }

        }
        if(executor instanceof ThreadPoolExecutor){
            // The maximum goes first: a core size above the maximum is refused.
            ((ThreadPoolExecutor) executor).setMaximumPoolSize(3);
            ((ThreadPoolExecutor) executor).setCorePoolSize(3);
        }
        return executor;
    }

}
