/*
 * Formats a byte count as text using the largest 1024-based unit it reaches.
 */
package de.jalrovan.util.mysql.render;

import java.math.BigDecimal;

public class SizeUtil {

	private static final long KB = 1024;
	private static final long MB = KB*KB;
	private static final long GB = MB*KB;
	
	
	public static String format(long aValueInBytes) {

		
		BigDecimal tBytes = new BigDecimal(aValueInBytes);

		// GB
		if (aValueInBytes >= GB) {			
			// E.g. 1610612736 bytes gives 1.50GB, two decimals rounded half up.
			return tBytes.divide(new BigDecimal(GB), 2, BigDecimal.ROUND_HALF_UP) + "GB";
		}
		
		// MB
		if (aValueInBytes >= MB) {
			return tBytes.divide(new BigDecimal(MB), 2, BigDecimal.ROUND_HALF_UP) + "MB";
		}

		// KB
		if (aValueInBytes >= KB) {
			// Negative and sub-1024 values skip this and print as plain bytes.
			return tBytes.divide(new BigDecimal(KB), 1, BigDecimal.ROUND_HALF_UP) + "KB";
		}
		
		// BYTES
		return aValueInBytes + " bytes";
	}
	
}
