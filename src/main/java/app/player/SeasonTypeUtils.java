package app.player;

import android.content.Context;

/**
 * The names of the PGC season types, by the type number the server sends (1 anime, 2 movie,
 * 3 documentary, 4 domestic anime, 5 TV series); any other number reads as the first.
 */
public final class SeasonTypeUtils {

    private SeasonTypeUtils() {
    }

    public static String getSeasonName(Context context, int seasonType) {
        String[] names = context.getResources().getStringArray(R.array.season_type_names);
        return names[seasonType >= 1 && seasonType <= names.length ? seasonType - 1 : 0];
    }
}
