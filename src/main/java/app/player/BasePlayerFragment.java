package app.player;

import android.support.v4.app.Fragment;

/**
 * The fragment of a small player that a manager puts into a list's container (the mini player, the
 * clip player): its host pauses and resumes it through {@link AdFragmentControl}.
 */
public abstract class BasePlayerFragment extends Fragment implements AdFragmentControl {
}
