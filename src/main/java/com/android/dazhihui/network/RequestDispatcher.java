/*
 * Runs queued BatchRequests on one background thread. enqueue adds to a pending queue and wakes
 * the worker, which moves each request into an active queue of at most five and passes it to the
 * subclass's execute. finishRequest and cancel free a slot and wake the worker again. While no
 * slot is free or nothing is pending, the worker drops the head active request once its timeout
 * has passed.
 */
package com.android.dazhihui.network;

import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;

import java.util.Vector;

/**
 * 请求分发器 系统支持最多槽位数为 5 个，若大于此数，请求置入等待队列
 * 
 * 
 *
 */
public abstract class RequestDispatcher implements Runnable {

	private boolean running = true;

	private Thread workerThread = null;

	private Vector<BatchRequest> pendingQueue = new Vector<BatchRequest>(255); // 等待队列

	private Vector<BatchRequest> activeQueue = new Vector<BatchRequest>(255); // 执行队列

	public RequestDispatcher() {
		(new Thread(this)).start();
	}

	private boolean isWorkerAlive() {
		Thread thread = workerThread;
		return thread != null && thread.isAlive();
	}

	// 追加请求.
	public synchronized void enqueue(BatchRequest aRequest) {

		// If workerThread is null or dead, everything queued so far is discarded and a new worker
		// thread is started before the request is added.
		if (!isWorkerAlive()) {
			pendingQueue.clear();
			activeQueue.clear();
			running = true;
			notifyAll();
			(new Thread(this)).start();
		}

		if (aRequest != null) {
			pendingQueue.add(aRequest);
			notifyAll();
		}

	}

	public synchronized void clearActive() {
		activeQueue.clear();
	}

	protected boolean hasCapacity() {
		return activeQueue.size() < 5; // 执行中的请求少于 5 个
	}

	// 从等待队列和执行队列中移除请求
	public synchronized void cancel(BatchRequest batchRequest) {
		if (pendingQueue.contains(batchRequest))
			pendingQueue.remove(batchRequest);
		if (activeQueue.contains(batchRequest))
			activeQueue.remove(batchRequest);

		notifyWorkers();
	}

	public synchronized void finishRequest(BatchRequest batchRequest) {
		if (activeQueue.contains(batchRequest))
			activeQueue.remove(batchRequest);

		notifyWorkers();
	}

	// 线程环.
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		Thread.currentThread().setName("RequestHandler");
		workerThread = Thread.currentThread();
		processQueue();
	}

	public void processQueue() {
		while (running) {
			BatchRequest batchRequest = null;
			// 等待队列为空时进入等待（在锁内检查，enqueue 的唤醒不会落在检查与等待之间）.
			try {
				synchronized (this) {
					if (pendingQueue.size() <= 0) {
						this.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (hasCapacity() && pendingQueue.size() > 0) {
				synchronized (this) {
					if (pendingQueue.size() > 0) { //二次校验 防止数组越界
						batchRequest = pendingQueue.remove(0);

						// A request that is not auto-resume, or that shouldSkip rejects, is left
						// out of activeQueue. It is still executed below, but without holding a
						// slot.
						if (batchRequest != null && batchRequest.isAutoResume()) {
							if (!shouldSkip(batchRequest))
								activeQueue.add(batchRequest);
						}
					}
				}

				// 执行请求
				if (batchRequest != null) {
					try {
						execute(batchRequest);
					} catch (Exception e) {
						e.printStackTrace();
						// A throwing execute is handled like a cancel, which frees the slot and
						// wakes the worker.
						cancel(batchRequest);
					}
				}
			} else {
				synchronized (this) {
					if (activeQueue.size() > 0) {
						BaseRequest aRequest = activeQueue.get(0);
						if (aRequest != null) {
							// startTime is a millisecond timestamp compared against getTimeout.
							// For example, started at 1000 with timeout 3000 and checked at 4500
							// gives 3500 > 3000, so the request is removed. Only the head of the
							// queue is checked on each pass.
							long elapsedTime = System.currentTimeMillis()
									- aRequest.getStartTime();
							if (elapsedTime > aRequest.getTimeout()) {
								// 超过请求超时时间，移出执行队列
								activeQueue.remove(aRequest);
							}
						}
					}
				}
			}
		}
	}

	public void notifyWorkers() {
		synchronized (this) {
			notifyAll();
		}
	}

	protected abstract boolean shouldSkip(BatchRequest batchRequest);

	protected abstract void execute(BatchRequest batchRequest);

	public synchronized void clearAll() {
		pendingQueue.clear();
		activeQueue.clear();
	}
}
