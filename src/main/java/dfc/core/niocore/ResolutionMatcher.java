package dfc.core.niocore;

import android.app.Activity;

/**
 * Picks the resolution of the resource archives nearest to the screen, from the list in the
 * string resource supported_resolutions ("800x480,1280x720,...", landscape).
 */
class ResolutionMatcher {
	/**
	 * Returns {long side, short side} of the nearest listed size, which is landscape whatever the
	 * screen's orientation.
	 */
	static int[] match(int width, int height, Activity activity) {
		int longSide = Math.max(width, height);
		int shortSide = Math.min(width, height);
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		String list = new StringResolver(activity).get("supported_resolutions");
		for (String size : list.split(",")) {
			String[] sides = size.trim().split("x");
			int w = Integer.parseInt(sides[0]);
			int h = Integer.parseInt(sides[1]);
			// Example: a 720x1280 screen gives long 1280 and short 720. 800x480 scores
			// 480+240=720, while 1280x720 scores 0. On a tie the earlier entry wins.
			int distance = Math.abs(w - longSide) + Math.abs(h - shortSide);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = new int[] { w, h };
			}
		}
		return best;
	}
}
