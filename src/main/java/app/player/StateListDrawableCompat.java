/*
 * Drawable that inflates a state list from XML and shows the child whose state set matches the
 * current drawable state. inflateState reads the top-level attributes into the state, parses each
 * direct item child into a drawable plus a state set, and then applies the current state.
 * StateListState keeps the state sets in an array parallel to the children, shared between
 * drawables built from the same state until mutate deep-copies it. onStateChange takes the first
 * matching entry, so item order in the XML decides precedence.
 */
package app.player;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;
import static java.lang.System.arraycopy;
import static org.xmlpull.v1.XmlPullParser.END_DOCUMENT;
import static org.xmlpull.v1.XmlPullParser.END_TAG;
import static org.xmlpull.v1.XmlPullParser.START_TAG;
import static org.xmlpull.v1.XmlPullParser.TEXT;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.StateSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo(LIBRARY_GROUP)
class StateListDrawableCompat extends DrawableContainer {

    /**
     * Set once mutate has copied the state sets, so later mutate calls skip the copy.
     */
    private boolean mutated;

	private StateListState mStateListState;

	StateListDrawableCompat() {
        this(null, null);
    }

	@Override
	DrawableContainerState c() {
		return createState();
	}

	@Override
    public boolean isStateful() {
        return true;
    }

    @Override
	protected boolean onStateChange(int[] stateSet) {
		boolean changed = super.onStateChange(stateSet);
       
		// The first match wins. If none matches, the entry whose set matches the wildcard, such as
		// an item with no state attributes, is used.
		int idx = mStateListState.indexOfStateSet(stateSet);
        if (idx < 0) {
			idx = mStateListState.indexOfStateSet(StateSet.WILD_CARD);
        }

		// Reports a change if either the base class or the index call returned true.
		return a(idx) || changed;
    }

    public void inflateState(@NonNull Context context, @NonNull Resources resources,
            @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Theme theme)
            throws XmlPullParserException, IOException {
		// The top-level attributes are read and recycled before the items are parsed, because
		// parseItems obtains its own array for each item.
		TypedArray a = TypedArrayHelper.obtainAttributes(resources, theme, attrs, CompatRes.StyleableIds.StateListDrawable);

		setVisible(a.getBoolean(CompatRes.StyleableIds.StateListDrawable_android_visible, true), true);

		updateState(a);
        a(resources);

        a.recycle();

        parseItems(context, resources, parser, attrs, theme);

		// Applying the current state selects a child as soon as inflation finishes.
		onStateChange(getState());
    }

    private void updateState(TypedArray a) {
		final StateListState state = mStateListState;

        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			// Changing configurations are OR-ed in, so earlier flags are kept.
			state.f |= a.getChangingConfigurations();
        }

		// Each attribute falls back to the value already in the state when the XML omits it.
		state.k = a.getBoolean(CompatRes.StyleableIds.StateListDrawable_android_variablePadding,
                state.k);
		state.n = a.getBoolean(CompatRes.StyleableIds.StateListDrawable_android_constantSize,
                state.n);
		state.C = a.getInt(CompatRes.StyleableIds.StateListDrawable_android_enterFadeDuration,
                state.C);
		state.D = a.getInt(CompatRes.StyleableIds.StateListDrawable_android_exitFadeDuration,
                state.D);
		state.z = a.getBoolean(CompatRes.StyleableIds.StateListDrawable_android_dither,
                state.z);
    }

    private void parseItems(Context context, Resources res, XmlPullParser parser,
            AttributeSet attrs, Theme theme) throws XmlPullParserException, IOException {
		final StateListState state = mStateListState;

        int type;
        int depth;
        // Items must be direct children of the root, one level below the parser's current depth.
        final int innerDepth = parser.getDepth() + 1;
        // Stops at the end of the document or at the end tag that closes the root element.
        while ((type=parser.next()) != END_DOCUMENT &&
                ((depth=parser.getDepth()) >= innerDepth || type != END_TAG)) {
            if (type != START_TAG) {
                continue;
            }

            // Nested tags and any tag not named item are skipped.
            if (depth > innerDepth || !parser.getName().equals("item")) {
                continue;
            }

			final TypedArray a = TypedArrayHelper.obtainAttributes(res, theme, attrs,
                    CompatRes.StyleableIds.StateListDrawableItem);

            Drawable dr = null;
			final int drawableRes = a.getResourceId(
					CompatRes.StyleableIds.StateListDrawableItem_android_drawable, -1);
            // A positive resource id loads the drawable directly; otherwise the item must contain
            // an inline drawable element.
            if (drawableRes > 0) {
                dr = CompatResources.getDrawable(context, drawableRes);
            }
            a.recycle();

            // Read the state attributes before the parser moves into a child drawable.
            final int[] states = extractStateSet(attrs);
            if (dr == null) {
                while ((type = parser.next()) == TEXT);
                if (type != START_TAG) {
					throw new XmlPullParserException(parser.getPositionDescription()
                            + ": <item> tag requires a 'drawable' attribute or "
                            + "child tag defining a drawable");
                }

				// The theme is passed only on Lollipop and later, where the four-argument
				// createFromXmlInner exists.
				if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                    dr = Drawable.createFromXmlInner(res, parser, attrs, theme);
                } else {
                    dr = Drawable.createFromXmlInner(res, parser, attrs);
                }
            }
			state.addStateSet(states, dr);
        }
    }

	int[] extractStateSet(AttributeSet attrs) {
        int j = 0;
		final int numAttrs = attrs.getAttributeCount();
		// Sized for the worst case in which every attribute is a state; j counts the entries kept.
		int[] states = new int[numAttrs];
		for (int i = 0; i < numAttrs; i++) {
			final int attrResId = attrs.getAttributeNameResource(i);
            switch (attrResId) {
				// Attributes without a framework resource id are skipped, as are drawable and id,
				// because they are not states.
				case 0:
					break;
				case android.R.attr.drawable:
				case android.R.attr.id:
					break;
				default:
					// True becomes the positive attribute id and false its negative. For example,
					// state_pressed="true" with state_enabled="false" gives {state_pressed,
					// -state_enabled}, and a negative entry matches only when that state is
					// absent.
					states[j++] = attrs.getAttributeBooleanValue(i, false)
							? attrResId : -attrResId;
            }
        }
		// Trims the array to the j entries written.
		states = StateSet.trimStateSet(states, j);
        return states;
    }

    @Override
    @NonNull
    public Drawable mutate() {
        // Copies only on the first call, and only when the base mutate returned this drawable.
        if (!mutated && super.mutate() == this) {
			mStateListState.a();
            mutated = true;
        }
        return this;
    }

	StateListState createState() {
		// Builds a fresh state from the current one, owned by this drawable and created with null
		// resources.
		return new StateListState(mStateListState, this, null);
    }

    @RequiresApi(VERSION_CODES.LOLLIPOP)
    @Override
	public void applyTheme(@NonNull Resources.Theme t) {
		super.applyTheme(t);

		onStateChange(getState());
    }

    @Override
	protected void a(@NonNull DrawableContainerState state) {
		super.a(state);

        // Keeps a typed reference only when the state is a StateListState.
        if (state instanceof StateListState) {
			mStateListState = (StateListState) state;
        }
    }

	StateListDrawableCompat(final StateListState stateListState, final Resources res) {
		super();
		// Wraps the given state in a new one bound to res and this drawable, then selects the
		// child for the current state.
		a(new StateListState(stateListState, this, res));
		onStateChange(getState());
    }

	StateListDrawableCompat(@Nullable StateListState stateListState) {
        super();
        if (stateListState != null) {
			// A null state is not installed; a non-null one is adopted as given, not copied.
			a(stateListState);
        }
    }

	static class StateListState extends DrawableContainerState {
        /**
         * Indexed like the container's children, so each entry is the state set for the child at
         * the same position.
         */
        int[][] stateSets;

		StateListState(StateListState orig, StateListDrawableCompat owner, Resources res) {
			super(orig, owner, res);

            if (orig != null) {
                // The array is shared with the original until a mutate copies it.
                stateSets = orig.stateSets;
            } else {
				stateSets = new int[c()][];
            }
        }

        @Override
		void a() {
			// Deep copy: each non-null set is cloned, so later changes to this state do not reach
			// drawables that share the original.
			final int[][] sets = new int[stateSets.length][];
            for (int i = stateSets.length - 1; i >= 0; i--) {
                sets[i] = stateSets[i] != null ? stateSets[i].clone() : null;
            }
			stateSets = sets;
        }

        int addStateSet(int[] stateSet, Drawable drawable) {
			final int pos = a(drawable);
			// The set is stored at the position returned for the drawable, which keeps sets and
			// children aligned.
			stateSets[pos] = stateSet;
            return pos;
        }

        int indexOfStateSet(int[] stateSet) {
			final int[][] stateSets = this.stateSets;
			final int N = d();
			// Linear scan from index 0 that returns the first matching index, or -1 when nothing
			// matches.
			for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
			return -1;
        }

        @Override
        @NonNull
        public Drawable newDrawable() {
            // Each new drawable gets its own state object but shares the state-set array with this
            // one.
            return new StateListDrawableCompat(this, null);
        }

        @Override
        @NonNull
		public Drawable newDrawable(Resources res) {
            return new StateListDrawableCompat(this, res);
        }

        @Override
        public void e(int oldSize, int newSize) {
			super.e(oldSize, newSize);
            // Grows the array to newSize and keeps the first oldSize entries.
            final int[][] newStateSets = new int[newSize][];
			arraycopy(stateSets, 0, newStateSets, 0, oldSize);
			stateSets = newStateSets;
        }
    }
}
