/*
 * Plain holder of strings for one year, kebie and field: its link plus highest and average scores.
 */
package com.hm.gaokao.data;

public class FieldPoint {
	public String year;
	public String kebie;
	public String field;
	public String fieldUrl;
	public String highestScore;
	public String averageScore;
}
