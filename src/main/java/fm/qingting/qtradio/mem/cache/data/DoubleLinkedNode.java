/*
 * A generic list cell holding a value and prev and next links. Lists grow by calling insertBefore
 * on an existing node and shrink by removeSelf. Subclasses choose the type of the inserted nodes
 * through newNode.
 */
package fm.qingting.qtradio.mem.cache.data;

/**
 * A node of a doubly linked list. A removed node keeps its own links, so a walk that stands on it
 * can go on to its former neighbours.
 */
public class DoubleLinkedNode<T> {
	private T value;
	private DoubleLinkedNode<T> prev;
	private DoubleLinkedNode<T> next;

	public DoubleLinkedNode(T value) {
		this.value = value;
	}

	protected DoubleLinkedNode<T> newNode(T value) {
		return new DoubleLinkedNode<T>(value);
	}

	public T getValue() {
		return value;
	}

	public DoubleLinkedNode<T> getNext() {
		return next;
	}

	public DoubleLinkedNode<T> getPrev() {
		return prev;
	}

	/**
	 * Puts a new node holding value just before this one.
	 */
	public void insertBefore(T value) {
		// Goes through newNode, so a subclass's insert creates its own node type.
		DoubleLinkedNode<T> node = newNode(value);
		node.prev = prev;
		node.next = this;
		// At the head prev is null, and only this node's link changes.
		if (prev != null)
			prev.next = node;
		prev = node;
	}

	/**
	 * Unlinks this node from its neighbours.
	 */
	public void removeSelf() {
		// For A, B, C, removing B sets A.next to C and C.prev to A, while B still points to A and
		// C.
		if (prev != null)
			prev.next = next;
		if (next != null)
			next.prev = prev;
	}
}
