/*
 * Converts and formats sizes held as SizeValue, where the unit index picks from B, K, M, G, T, P,
 * E in steps of 1024; values of 1024 or more are first brought to bytes, and then the largest unit
 * that keeps the number at or above 1 is chosen.
 */
package com.bratavio.lib.format.size;

public class ByteSizes {
	public final static double convert(double a, int fromUnits, int toUnits) {
		return convertRounded(a, fromUnits, toUnits, 2);
	}

	public final static double convertRounded(double a, int fromUnits, int toUnits, int prec) {
		// For convert(1.5, 2, 0) this is 1024^2 = 1048576, so the result is 1572864.
		double divider = Math.pow(1024, fromUnits - toUnits);
		double res = a * divider;
		res = NumberRounder.round(res, prec);
		return res;
	}

	public final static SizeValue roundSize(SizeValue a) {
		return roundValue(a, 2);
	}

	public final static SizeValue roundValue(SizeValue a, int prec) {
		SizeValue res;
		if (a == null) {
			res = null;
		} else {
			// Values under 1024 keep their unit and are rounded in place, so the argument itself
			// is changed and returned.
			if (a.getValue() < 1024.0) {
				a.setValue(NumberRounder.round(a.getValue(), prec));
				res = a;
			} else {
				double tempval;
				tempval = ByteSizes.convert(a.getValue(), a.getUnit(), 0);
				res = new SizeValue();
				// For 5,000,000 bytes, log base 1024 is about 2.22 and truncates to 2, giving 4.77
				// with unit 2.
				double unit = ((int) (Math.log(tempval) / Math.log(1024.0)));
				res.setUnit((int) unit);
				res.setValue(NumberRounder.round(tempval / Math.pow(1024, unit), prec));
			}
		}
		return res;
	}

	public final static String formatSize(SizeValue a, int prec, boolean spaces) {
		String res = null;
		if (a == null) {
			res = null;
		} else {
			double sizeVal;
			int unit;
			sizeVal = a.getValue();
			unit = a.getUnit();
			if (sizeVal < 1024.0) {
				StringBuilder sb;
				sb = new StringBuilder(NumberRounder.formatRounded(sizeVal, prec));
				if (spaces) {
					sb.append(" ");
				}
				// The unit indexes this letter string, so only 0 to 6 work; unit 0 prints a bare
				// B, and other units add B, as in 512 KB.
				sb.append("BKMGTPE".charAt(unit));
				if (unit != 0) {
					sb.append("B");
				}
				res = sb.toString();
			} else {
				double tempval;
				tempval = ByteSizes.convert(a.getValue(), a.getUnit(), 0);
				double unitd = ((int) (Math.log(tempval) / Math.log(1024.0)));
				String unitstr = "" + "BKMGTPE".charAt((int) unitd);
				double val = tempval / Math.pow(1024, unitd);
				if (spaces) {
					res = NumberRounder.formatRounded(val, prec) + String.format(" %sB", unitstr);
				} else {
					res = NumberRounder.formatRounded(val, prec) + String.format("%sB", unitstr);
				}
			}

		}
		return res;
	}

	public final static String formatBytes(long bytes, int prec, boolean spaces) {
		SizeValue serialized = new SizeValue();
		serialized.setValue(bytes);
		serialized.setUnit(0);
		return ByteSizes.formatSize(serialized, prec, spaces);
	}

	public final static String formatBytesShort(double bytes) {
		SizeValue serialized = new SizeValue();
		serialized.setValue(bytes);
		serialized.setUnit(0);
		return ByteSizes.formatSize(serialized, 2, true);
	}
}
