/*
 * A preference whose dialog edits a colour stored as a six-digit hex string under the preference
 * key. Binding the dialog view parses the stored value into red, green and blue and sets three
 * seek bars and swatches from it. Each bar move rebuilds the hex text from all three bars. OK
 * writes that text back under the key, and Cancel discards it.
 */
package com.elmeren.shopping_list.fonctions;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmeren.shopping_list.R;
import com.elmeren.shopping_list.ShoppingConstants;

public class MyDialogPreference extends DialogPreference implements ShoppingConstants{
	private static final String TAG = "MyDialogPreference";
	/**
	 * preference is set from getSharedPreferences on each bind, and preference_editor is fetched
	 * again on every OK click.
	 */
	SharedPreferences preference;
	SharedPreferences.Editor preference_editor; // pour editer les préférenes
	String colorBefore;
	String colorAfter;
	
	public MyDialogPreference(Context oContext, AttributeSet attrs) {
		super(oContext, attrs);
		// The dialog body comes from this layout, which must hold the bars, swatches, text and
		// buttons looked up in onBindDialogView.
		setDialogLayoutResource(R.layout.alert_colorpick);

	}
	
	/**Lier la vue avec la preference**/
	@Override
	protected void onBindDialogView(View view) {
		Log.d(TAG,"onbind:"+this.getKey());	
		
		//recuperer les préférences en fonction de la key application
		preference= getSharedPreferences();
		// ColorKey stays empty when the key is none of the six below, and the substring calls that
		// follow then throw.
		String ColorKey = "";
		if(this.getKey().equals("CustomListnameColorKey")){ColorKey = preference.getString("CustomListnameColorKey", "FFFFFF");}
		if(this.getKey().equals("CustomLayoutColorKey")){ColorKey = preference.getString("CustomLayoutColorKey", "000000");}
		if(this.getKey().equals("CustomQuantityColorKey")){ColorKey = preference.getString("CustomQuantityColorKey", "00FF00");}
		if(this.getKey().equals("CustomArticleColorKey")){ColorKey = preference.getString("CustomArticleColorKey", "FFFFFF");}
		if(this.getKey().equals("CustomShopColorKey")){ColorKey = preference.getString("CustomShopColorKey", "FFFFFF");}
		// Each key has its own default for when nothing is stored yet, for example FF0000 for the
		// price colour.
		if(this.getKey().equals("CustomPriceColorKey")){ColorKey = preference.getString("CustomPriceColorKey", "FF0000");}
		
		Log.d(TAG,"ColorKey:"+ColorKey);
		
		//convertir en couleur HEXA --> DEC
		int red = Integer.parseInt(ColorKey.substring(0,2),16);
		Log.d(TAG,"parse red:"+red);
		int green = Integer.parseInt(ColorKey.substring(2,4),16);
		Log.d(TAG,"parse green:"+green);
		int blue = Integer.parseInt(ColorKey.substring(4,6),16);
		Log.d(TAG,"parse blue:"+blue);
		
		//initialisation des objets sur la dialogue
		final SeekBar seekColorR = (SeekBar) view.findViewById(R.id.seekColorR);
		final SeekBar seekColorG = (SeekBar) view.findViewById(R.id.seekColorG);
		final SeekBar seekColorB = (SeekBar) view.findViewById(R.id.seekColorB);
		final TextView textColorR = (TextView) view.findViewById(R.id.textColorR);
		final TextView textColorG = (TextView) view.findViewById(R.id.textColorG);
		final TextView textColorB = (TextView) view.findViewById(R.id.textColorB);
		final TextView textColorFinal = (TextView) view.findViewById(R.id.textColorFinal);
		final TextView edit_color = (TextView) view.findViewById(R.id.edit_color);
		// The bars and swatches start from the stored colour, so the dialog opens on the current
		// value.
		seekColorR.setProgress(red);seekColorG.setProgress(green);seekColorB.setProgress(blue); //on applique les couleurs implicitent
		textColorR.setBackgroundColor(Color.rgb(red, 0, 0));textColorG.setBackgroundColor(Color.rgb(0, green, 0));textColorB.setBackgroundColor(Color.rgb(0, 0, blue));
		textColorFinal.setBackgroundColor(Color.rgb(red, green, blue));
		edit_color.setText(ColorKey);
		
		seekColorR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {} public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textColorR.setBackgroundColor(Color.rgb(progress, 0, 0));
				textColorFinal.setBackgroundColor(Color.rgb(progress, seekColorG.getProgress(), seekColorB.getProgress()));
				// The text is rebuilt from all three bars, with each channel padded to two digits,
				// so bars at 255, 10 and 0 give ff0a00. toHexString gives lowercase, which
				// parseInt with radix 16 reads back on the next bind.
				edit_color.setText( ToHex(Integer.toHexString(progress)) + ToHex(Integer.toHexString(seekColorG.getProgress())) + ToHex( Integer.toHexString(seekColorB.getProgress())));
			}
		});
		
		seekColorG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {} public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textColorG.setBackgroundColor(Color.rgb(0, progress, 0));
				textColorFinal.setBackgroundColor(Color.rgb(seekColorR.getProgress(), progress, seekColorB.getProgress()));
				edit_color.setText(ToHex(Integer.toHexString(seekColorR.getProgress())) + ToHex(Integer.toHexString(progress)) + ToHex(Integer.toHexString(seekColorB.getProgress())));
			}
		});
		
		seekColorB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			public void onStopTrackingTouch(SeekBar seekBar) {} public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				textColorB.setBackgroundColor(Color.rgb(0, 0, progress));
				textColorFinal.setBackgroundColor(Color.rgb(seekColorR.getProgress(), seekColorG.getProgress(), progress));
				edit_color.setText(ToHex(Integer.toHexString(seekColorR.getProgress())) + ToHex(Integer.toHexString(seekColorG.getProgress())) + ToHex(Integer.toHexString(progress)));
			}
		});
		
		
		Button bt_alert_color_ok = (Button) view.findViewById(R.id.bt_alert_color_ok);
		bt_alert_color_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"On valide le choix couleur:"+edit_color.getText().toString());	
				preference_editor = getEditor(); // pour editer les préférenes
				// The hex text is saved only when the preference has a key, and commit writes it
				// before the dialog closes.
				if(getKey() != null){preference_editor.putString(getKey(), edit_color.getText().toString());}
				preference_editor.commit();
				getDialog().dismiss();
			}
		});
		Button bt_alert_color_anuler = (Button) view.findViewById(R.id.bt_alert_color_anuler);
		bt_alert_color_anuler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"On annule le choix couleur");	
				// Cancel only closes the dialog, so the stored colour stays as it was.
				getDialog().dismiss();
			}
		});
		// The base class binding runs last, after all listeners are set.
		super.onBindDialogView(view);
	}
	
	/**Completer sur 2 caracteres une valeur hexa**/
	public String ToHex(String t){
	    String result="";
	    // Pads a single hex digit with a leading zero, so 'a' becomes '0a'. Strings of any other
	    // length are returned as they are.
	    if(t.length()==1){result="0"+t;}else{result=t;}
	    return result;
	}

}
