/*
 * Stand-in for the streaming SDK's filter given by its shader class; it keeps the class.
 */
package io.lanbevio.sdk.av.gpuimage;

public class GlFilterClass extends GlFilter {
    private final Class<?> filterClass;

    public GlFilterClass(Class<?> filterClass) {
        this.filterClass = filterClass;
    }

    public Class<?> getFilterClass() {
        return filterClass;
    }
}
