/*
 * Interface for objects that supply a name through getName.
 */
package tv.danmaku.bili;

public interface NameProvider {
    public String getName();
}
