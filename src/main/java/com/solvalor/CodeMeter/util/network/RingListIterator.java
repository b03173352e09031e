package com.solvalor.CodeMeter.util.network;

import java.util.Iterator;
import java.util.List;

/**
 * Cycles through a list for ever: after the last element comes the first again, so hasNext() is
 * false only for an empty list.
 *
 * @param <E>
 *            Type of the elements
 */
class RingListIterator<E> implements Iterator<E> {

	private final List<E> list;
	private int index = 0;

	RingListIterator(List<E> list) {
		this.list = list;
	}

	@Override
	public boolean hasNext() {
		return !list.isEmpty();
	}

	@Override
	public E next() {
		E element = list.get(index);
		index = (index + 1) % list.size();
		return element;
	}
}
