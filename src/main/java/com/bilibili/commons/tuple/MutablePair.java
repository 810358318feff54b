package com.bilibili.commons.tuple;

/** A pair whose two values can be changed. */
public class MutablePair<L, R> extends Pair<L, R> {
    private static final long serialVersionUID = 4954918890077093842L;

    public L left;
    public R right;

    public MutablePair() {
    }

    public MutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public L getLeft() {
        return left;
    }

    public void setLeft(L left) {
        this.left = left;
    }

    @Override
    public R getRight() {
        return right;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
