/*
 * Builds the list of flag items from the flag-code string array resource, pairing each code with a
 * new ImageView whose drawable has that same name. The constructor fills the static code array,
 * which every instance overwrites, and the list; the getters return that list directly or copied
 * into arrays.
 */
package infra.rifspeed;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

class NazioneBandiera {
	public static String[] arrayBandiere;
	private Context context;
	ArrayList<ItemBandiera> lista ;
	
	public NazioneBandiera(Context c){
		context = c;
		arrayBandiere = context.getResources().getStringArray(R.array.bandiere);
		 lista = new ArrayList<ItemBandiera>();
		for (int i=0; i< arrayBandiere.length; i++  ){
			lista.add(new ItemBandiera(arrayBandiere[i], getImageViewBandiera(i)));
		}
	}
	
	public ImageView getImageViewBandiera(int i){
		String code= arrayBandiere[i];
		ImageView  imgBandiera = new ImageView(context);
		// The code string doubles as the drawable name, so each array entry needs a matching
		// drawable resource.
		imgBandiera.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier(code,"drawable",context.getPackageName())));
		return imgBandiera;
	}
	
	public ArrayList<ItemBandiera> getArrayListBandiere(){
		return lista;
		
	}
	
	public  ItemBandiera[] getList(){
		//restituisco un array di oggetti
		return lista.toArray(new ItemBandiera[0]);
	}

	public Object[] getListObject() {
		
		return lista.toArray();
	}
}
