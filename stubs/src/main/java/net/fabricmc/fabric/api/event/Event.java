/** Stand-in for Fabric API's Event: keeps its listeners in registration order; invoker() calls them all. */
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
	private final Class<? super T> type;
	private final Function<T[], T> invokerFactory;
	private final List<T> listeners = new ArrayList<>();
	private T invoker;

	Event(Class<? super T> type, Function<T[], T> invokerFactory) {
		this.type = type;
		this.invokerFactory = invokerFactory;
		rebuildInvoker();
	}

	public void register(T listener) {
		if (listener == null) {
			throw new NullPointerException("Tried to register a null listener");
		}
		listeners.add(listener);
		rebuildInvoker();
	}

	/** The listener that runs every registered listener in order, by this event's combining rule. */
	public T invoker() {
		return invoker;
	}

	/** The registered listeners, in order. */
	public List<T> listeners() {
		return Collections.unmodifiableList(listeners);
	}

	@SuppressWarnings("unchecked")
	private void rebuildInvoker() {
		T[] array = (T[]) Array.newInstance(type, listeners.size());
		invoker = invokerFactory.apply(listeners.toArray(array));
	}
}
