/*
 * Picks a feature list from a FeatureListSource based on which edition flag is set. getDeviceState
 * turns the edition into a numeric state, and each method turns that state into an index for the
 * source: getFeatureList uses basic lists when trial is true and advanced lists otherwise, while
 * getSupportedFeatures uses standard lists. When no edition matches, both methods return a new
 * empty list.
 */
package com.bratavio.platform.license.backend;

import com.bratavio.platform.EditionFlags;

import java.util.ArrayList;

public class FeatureListProvider {
	private FeatureListSource source;

	private boolean flag = false;

	public FeatureListProvider(FeatureListSource source) {
		this.source = source;
	}

	private void setFlag(boolean value) {
		this.flag = value;
	}

	/**
	 * Example: trial is false and only isGpe is true, so the state is 2 and the result is
	 * getAdvancedFeatures(9). State -1 matches no case in either switch and reaches the empty-list
	 * return.
	 */
	public ArrayList<String> getFeatureList(boolean trial) {
		int state = getDeviceState();
		if (trial) {
			switch (state) {
			case 1:
				setFlag(true);
				return source
						.getBasicFeatures(1);
			case 2:
				setFlag(false);
				return source
						.getBasicFeatures(3);
			case 3:
				setFlag(false);
				return source
						.getBasicFeatures(2);
			case 4:
				setFlag(false);
				return source
						.getBasicFeatures(10);
			}
		} else {
			switch (state) {
			case 1:
				setFlag(true);
				return source
						.getAdvancedFeatures(7);
			case 2:
				setFlag(false);
				return source
						.getAdvancedFeatures(9);
			case 3:
				setFlag(false);
				return source
						.getAdvancedFeatures(8);
			case 4:
				setFlag(false);
				return source
						.getAdvancedFeatures(12);
			}
		}
		return new ArrayList<String>();
	}

	public ArrayList<String> getSupportedFeatures() {
		ArrayList<String> features;
		switch (getDeviceState()) {
		case 1:
			setFlag(false);
			features = source
					.getStandardFeatures(4);
			break;

		case 2:
			setFlag(false);
			features = source
					.getStandardFeatures(6);
			break;

		case 3:
			// State 3 uses the same index, 4, as state 1.
			setFlag(false);
			features = source
					.getStandardFeatures(4);
			break;

		case 4:
			setFlag(false);
			features = source
					.getStandardFeatures(11);
			break;
		default:
			features = new ArrayList<String>();
		}
		return features;
	}

	/**
	 * These overloads pass straight through to the source, with no index and no edition check.
	 */
	public ArrayList<String> getBasicFeatures() {
		return source.getBasicFeatures();
	}

	public ArrayList<String> getStandardFeatures() {
		return source.getStandardFeatures();
	}

	public ArrayList<String> getAdvancedFeatures() {
		return source.getAdvancedFeatures();
	}

	public interface FeatureListSource {
		public ArrayList<String> getBasicFeatures(int index);

		public ArrayList<String> getBasicFeatures();

		public ArrayList<String> getStandardFeatures(int index);

		public ArrayList<String> getStandardFeatures();

		public ArrayList<String> getAdvancedFeatures(int index);

		public ArrayList<String> getAdvancedFeatures();
	}

	/**
	 * The checks run in order and the first match wins, so an edition that is both GPE and
	 * antivirus gets 2, not 4. The -1 result is what leads callers to the empty list.
	 */
	private int getDeviceState() {
		if (EditionFlags.isGpe()) {
			return 2;
		} else if (EditionFlags.isAntivirusEdition()) {
			return 4;
		} else if (EditionFlags.isFdn()) {
			return 1;
		} else if (EditionFlags.isPaid() || EditionFlags.isFpEdition()) {
			return 3;
		} else {
			return -1;
		}
	}

}
