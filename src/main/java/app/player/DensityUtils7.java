/*
 * Converts dp values to pixels using the display density from a context's resources.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;

@Deprecated
public class DensityUtils7 {
	public DensityUtils7(){
	}

	public static float dpToPx(Context context, float dp){
		Resources resources = context.getResources();
		if (resources != null)
		{
			float density = resources.getDisplayMetrics().density;
			return dp * density;
		}
		else{
			// With no resources, the dp value comes back unscaled, as if the density were 1.
			return dp;   
		}

	}
}
