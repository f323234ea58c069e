package de.jalrovan.util.mysql;

import java.math.BigDecimal;

/**
 * Number of rows, data length and index length (in bytes) of a table or a
 * whole database.
 */
public class SizeTuple {
	private long numrows;
	private long data;
	private long index;

	public long getNumrows() {
		return numrows;
	}

	public void setNumrows(long aNumrows) {
		numrows = aNumrows;
	}

	public long getData() {
		return data;
	}

	public void setData(long aData) {
		data = aData;
	}

	public long getIndex() {
		return index;
	}

	public void setIndex(long anIndex) {
		index = anIndex;
	}

	/**
	 * @return index length divided by data length, rounded to two places; 0
	 *         when there is no data
	 */
	public BigDecimal getIndexToDataRatio() {
		if (data == 0)
			return BigDecimal.ZERO;
		return new BigDecimal(index).divide(new BigDecimal(data), 2,
				BigDecimal.ROUND_HALF_UP);
	}
}
