package com.bilibili.burstlinker;

/**
 * Handed to {@link BurstLinker} with the frames that it encodes, for the caller to follow the
 * encoding.
 */
public interface IProgressListener {
}
