/*
 * Stand-in for the outside library's IpuThread (com.ai.ipu.basic), written from its callers: a
 * named thread that runs execute() and hands what it throws to error().
 */
package com.ai.ipu.basic.thread;

public abstract class IpuThread extends Thread {

	public IpuThread(String name) {
		super(name);
	}

	@Override
	public final void run() {
		try {
			execute();
		} catch (Exception e) {
			error(e);
		}
	}

	protected abstract void execute() throws Exception;

	protected abstract void error(Exception e);
}
