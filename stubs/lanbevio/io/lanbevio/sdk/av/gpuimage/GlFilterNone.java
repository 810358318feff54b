/*
 * Stand-in for the streaming SDK's pass-through filter: the frames as the camera gives them.
 */
package io.lanbevio.sdk.av.gpuimage;

public class GlFilterNone extends GlFilter {
}
