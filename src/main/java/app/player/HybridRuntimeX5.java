package app.player;

/**
 * The runtimes of the hybrid pages that run on the X5 web view (the mall's when its X5 switch is
 * on): registered in the one registry of runtimes, HybridRuntime, which the hybrid web views read
 * (no X5 web view of its own is built: its pages' fragment, KFCWebFragmentV2, is in no file).
 */
public class HybridRuntimeX5 {

    /** Registers the runtime of a module's web pages under its tag; the first registration wins. */
    public static void init(String tag, HybridRuntime.Builder builder) {
        HybridRuntime.register(tag, builder);
    }

    /** The settings of one runtime: HybridRuntime's. */
    public static class Builder {
        public static HybridRuntime.Builder getInstance() {
            return HybridRuntime.Builder.getInstance();
        }
    }
}
