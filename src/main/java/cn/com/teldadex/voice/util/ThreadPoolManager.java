/*
 * Holds one eagerly created, process-wide instance with two executors: a pool of three reusable
 * threads for concurrent work, and a single thread that runs its tasks one at a time in submission
 * order.
 */
package cn.com.teldadex.voice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    private static final String TAG = "cn.com.teldadex.voice.util.w";
    //首先创建单例
    private static ThreadPoolManager instance = new ThreadPoolManager();

    public ExecutorService fixedPool = null;
    public ExecutorService singleExecutor = null;

    private ThreadPoolManager() {
        // 创建一个可重用固定线程数的线程池
        fixedPool = Executors.newFixedThreadPool(3);
        // 创建一个单线程的线程池
        singleExecutor = Executors.newSingleThreadExecutor();
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }
}
