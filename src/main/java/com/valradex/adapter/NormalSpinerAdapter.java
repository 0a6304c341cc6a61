/*
 * String-typed spinner adapter adding nothing beyond its AbstractSpinerAdapter base.
 */
package com.valradex.adapter;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);

	}
}
