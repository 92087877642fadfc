// Stand-in for the ad / points-wall SDK's UpdatePointsNotifier (points balance callbacks).
package com.hm.ageshow.coin;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int totalPoints);

	void getUpdatePointsFailed(String error);
}
