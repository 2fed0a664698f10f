/*
 * A thread-safe variant of DoubleLinkedNode that runs link reads, inserts and removals under one
 * static lock. An insert or removal changes the links of neighbouring nodes too, so all
 * ConcurrentNodes share one monitor instead of locking themselves.
 */
package fm.qingting.qtradio.mem.cache.data;

/**
 * A DoubleLinkedNode whose changes and reads of the links are done under one lock shared by all
 * ConcurrentNodes.
 */
public class ConcurrentNode<T> extends DoubleLinkedNode<T> {
	private static final Object lock = new Object();

	public ConcurrentNode(T value) {
		super(value);
	}

	@Override
	protected DoubleLinkedNode<T> newNode(T value) {
		// Makes nodes inserted before this one ConcurrentNodes as well, so they lock too.
		return new ConcurrentNode<T>(value);
	}

	@Override
	public DoubleLinkedNode<T> getNext() {
		synchronized (lock) {
			return super.getNext();
		}
	}

	@Override
	public DoubleLinkedNode<T> getPrev() {
		synchronized (lock) {
			return super.getPrev();
		}
	}

	@Override
	public void insertBefore(T value) {
		synchronized (lock) {
			super.insertBefore(value);
		}
	}

	@Override
	public void removeSelf() {
		synchronized (lock) {
			super.removeSelf();
		}
	}
}
