package com.iflytek.util.thread;

/**
 * 工作线程基类：子类在 threadProc 中循环直到 running 被清除，threadProc 返回后 isRunning 为 false
 */
public abstract class BaseThread extends Thread {
	protected volatile boolean running = true;

	protected abstract void threadProc();

	@Override
	public void run() {
		threadProc();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * 停止线程：清除 running 并打断阻塞的等待；timeout 大于 0 时最多等待线程结束 timeout 毫秒
	 */
	public void stop(int timeout) {
		running = false;
		interrupt();
		if (timeout > 0 && currentThread() != this) {
			try {
				join(timeout);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 不抛出 InterruptedException 的 sleep，被打断时提前返回
	 */
	protected void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
