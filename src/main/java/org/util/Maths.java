package org.util;

public class Maths {
	/** The smallest value of an array that is not empty */
	public static int min(int[] values) {
		int min = values[0];
		for(int i = 1; i < values.length; i++)
			if(values[i] < min)
				min = values[i];
		return min;
	}
}
