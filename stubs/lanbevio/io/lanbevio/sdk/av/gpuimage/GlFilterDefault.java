/*
 * Stand-in for the streaming SDK's default beauty shader, the one that beauty level 0 installs
 * (its class names it for GlFilterClass).
 */
package io.lanbevio.sdk.av.gpuimage;

public class GlFilterDefault extends GlFilter {
}
