/*
 * Stand-in for the streaming SDK's GPU image filter (the shader a camera encoder draws its frames
 * through). There is no GL here: a filter keeps only what it is, for the encoder to hold.
 */
package io.lanbevio.sdk.av.gpuimage;

public abstract class GlFilter {
}
