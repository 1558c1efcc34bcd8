/*
 * Package-private holder of four TextView references, with no behaviour.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.widget.TextView;

class Holder7{
	TextView name;
	TextView categoryName;
	TextView price;
	TextView soNum;
}
