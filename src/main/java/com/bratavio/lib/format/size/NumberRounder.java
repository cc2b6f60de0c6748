/*
 * Rounds and formats doubles through an English-locale NumberFormat with grouping turned off, and
 * divides without failing on a zero or negative divisor.
 */
package com.bratavio.lib.format.size;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberRounder {
	public final static double round(double a, int prec) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(prec);
		nf.setGroupingUsed(false);
		String tempStr = nf.format(a);
		// Rounding happens in the format step, which rounds half-even by default, so round(0.125,
		// 2) gives 0.12; the English locale writes a dot, so parseDouble can read the string back.
		return Double.parseDouble(tempStr);
	}
	public final static String formatRounded(double a, int prec) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
		nf.setMaximumFractionDigits(prec);
		nf.setGroupingUsed(false);
		return nf.format(a);
	}

	public final static double safeDivide(double a, double b) {
		double res;
		// A divisor of zero or below yields 0 instead of infinity, NaN or a sign-flipped ratio.
		if (b <= 0.0) {
			res = 0.0;
		} else {
			res = a/b;
		}
		return res;
	}

	public final static double safeDivide(long a, long b) {
		double res;
		if (b <= 0) {
			res = 0;
		} else {
			res = (double) a / (double) b;
		}
		return res;
	}
}
