package com.bratavio.platform.scan.ui.activities;

import com.bratavio.platform.activities.BaseActionBarActivity;

/**
 * The scan-now screen: shows the fragment named in EXTRA_FRAGMENT_NAME (the scan fragment) with
 * the arguments of EXTRA_FRAGMENT_ARGS.
 */
public class ScrAVScanNow extends BaseActionBarActivity {
}
