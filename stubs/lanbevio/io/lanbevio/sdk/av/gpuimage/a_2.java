/*
 * Stand-in for the streaming SDK's default beauty shader (its class names it for GlFilterClass).
 */
package io.lanbevio.sdk.av.gpuimage;

public class a_2 extends GlFilter {
}
