/** Stand-in for Minecraft's BlockableEventLoop, the client's and the server's common base: a queue of deferred tasks that the tick loop runs. */
package net.minecraft.util.thread;

import java.util.ArrayDeque;
import java.util.Queue;

public abstract class BlockableEventLoop {
	private final Queue<Runnable> tasks = new ArrayDeque<>();

	/** Defers the task; it runs when the loop next drains its queue. */
	public void execute(Runnable task) {
		synchronized (tasks) {
			tasks.add(task);
		}
	}

	/** Runs every task queued so far (called by the stand-in's tick loop). */
	public void runTasks() {
		while (true) {
			Runnable task;
			synchronized (tasks) {
				task = tasks.poll();
			}
			if (task == null) {
				return;
			}
			task.run();
		}
	}
}
