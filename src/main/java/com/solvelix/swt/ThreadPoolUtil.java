/*
 * Lazily created singleton exposing one shared fixed pool; the pool field is static, so it is
 * shared no matter how many instances exist.
 */
package com.solvelix.swt;

import android.content.Context;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 通用线程池
 */
public class ThreadPoolUtil {
	/**
	 * Ten core and ten max threads with a queue of ten: once all threads are busy and ten tasks
	 * wait, the default policy throws RejectedExecutionException on the next submit.
	 */
	private static ExecutorService globalThreadPool = new ThreadPoolExecutor(10, 10, 60, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(10));
	
	private ExecutorService globalThreadPool1 = Executors.newSingleThreadExecutor(); 
	private Context mContext;
	
	private static ThreadPoolUtil threadPoolUtil;
	
	private ThreadPoolUtil(){
		
	}
	
	public static ThreadPoolUtil getInstance(){
		if (threadPoolUtil == null)
			threadPoolUtil = new ThreadPoolUtil();
		return threadPoolUtil;
	}
	
	public void init(Context context){
		this.mContext = context;
	}

	public ExecutorService getGlobalThreadPool() {
		return globalThreadPool;
	}

}
