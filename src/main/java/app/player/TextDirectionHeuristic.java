package app.player;

/** Tells whether a run of text reads right to left (TextDirectionHeuristics' heuristics). */
public interface TextDirectionHeuristic {
    boolean isRtl(CharSequence text, int start, int count);
}
