package app.player;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a view together with the property values captured for it.
 */
public class TransitionValues {

    /**
     * View that is being transitioned.
     */
    public View view;

    /**
     * Property values captured for the view, keyed by name.
     */
    public final Map<String, Object> values = new HashMap<>();

    /**
     * Transitions associated with this view.
     */
    final ArrayList<Transition2> transitions = new ArrayList<>();

    /**
     * Equal when both hold the very same view instance and equal maps; the transitions list is not
     * compared.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof TransitionValues) {
            TransitionValues otherValues = (TransitionValues) other;
            return view == otherValues.view && values.equals(otherValues.values);
        }
        return false;
    }

    /**
     * Two TransitionValues are equal if they have the same view and the same values.
     *
     * @return the hashCode of TransitionValues.
     */
    @Override
    public int hashCode() {
        // view must be non-null here. Using the same fields as equals keeps equal objects on the
        // same hash.
        return 31 * view.hashCode() + values.hashCode();
    }

    /**
     * Returns the String representation of these TransitionValues.
     *
     * @return the String representation of these TransitionValues.
     */
    @Override
    public String toString() {
        // Calls hashCode, so it also requires a non-null view. There is one indented line per
        // captured value.
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }
}
