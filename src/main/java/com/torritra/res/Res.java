package com.torritra.res;

import com.torritra.svcontractor.R;

/**
 * The app's resource ids as the library code reads them; each is the id aapt gives in R.
 */
public final class Res {

	public static final class bool {
		public static final int kLogPurchaseEvents = R.bool.kLogPurchaseEvents;
	}
}
