/*
 * Defines a two-value tuple whose equality, hash and text forms come from its left and right
 * values, with of creating the immutable implementation.
 */
package com.bilibili.commons.tuple;

import com.bilibili.commons.ObjectUtils;

import java.io.Serializable;

public abstract class Pair<L, R> implements Serializable {
	private static final long serialVersionUID = 4954918890077093841L;

	public abstract L getLeft();

	public abstract R getRight();

	public static <L, R> Pair<L, R> of(L left, R right) {
		return new ImmutablePair<>(left, right);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof Pair) {
			Pair other = (Pair) obj;
			// Any Pair subclass compares by its two values, so different implementations holding
			// equal sides are equal.
			return ObjectUtils.equals(getLeft(), other.getLeft())
					&& ObjectUtils.equals(getRight(), other.getRight());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes with null counted as 0, so Pair.of(a, b) and Pair.of(b, a) hash
		// alike.
		return (getLeft() == null ? 0 : getLeft().hashCode())
				^ (getRight() == null ? 0 : getRight().hashCode());
	}

	@Override
	public String toString()
	{
		return "(" + getLeft() + "," + getRight() + ")";
	}

	/**
	 * Left is the first format argument and right the second: "%s=%s" on (a, b) gives "a=b".
	 */
	public String toString(String format) {
		return String.format(format, getLeft(), getRight());
	}
}
