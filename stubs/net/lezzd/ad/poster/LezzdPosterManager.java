/*
 * Stand-in for the LezzdPoster ad library, which no package registry serves and which is an ad
 * service, not rebuilt here. It holds only the constructor AntiSpyActivity calls and shows no ads.
 */
package net.lezzd.ad.poster;

import android.content.Context;

public class LezzdPosterManager {

	public LezzdPosterManager(Context context, boolean debug) {
	}
}
