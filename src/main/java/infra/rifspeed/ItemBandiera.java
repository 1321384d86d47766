/*
 * Pairs a code with an ImageView and builds a padded black label for that code, sized to its text
 * width and to the full height of its parent.
 */
package infra.rifspeed;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemBandiera {
	public ItemBandiera(String code, ImageView img) {
		this.code = code;
		this.bandiera = img;
	}
	
	String code;
	ImageView bandiera;
	
	/**
	 * Makes a new TextView on each call; the stored ImageView is not used here.
	 */
	public TextView getTxvCode(Context c) {
	    TextView txv = new TextView(c);
	    txv.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
	    txv.setPadding(3,3,3,3);
	    txv.setTextColor(c.getResources().getColor(R.color.nero));
	    txv.setText(code);
		return txv;
	}
}
