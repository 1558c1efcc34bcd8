/*
 * Package-private holder of six TextView references, with no behaviour.
 */
package com.dortalio.kqtong.collecting.adapter;

import android.widget.TextView;

class Holder2{
	TextView xlNum;
	TextView name;
	TextView invNum;
	TextView gg;
	TextView yxq;
	TextView dw;
}
