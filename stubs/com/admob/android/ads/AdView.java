// Stand-in for the AdMob banner view: a plain, empty View that shows no ad and uses no network.
package com.admob.android.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}
}
