package com.elmeren.shopping_list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmeren.shopping_list.fonctions.Database;
import com.elmeren.shopping_list.fonctions.tool;
import com.elmeren.shopping_list.online.OnlineTool;

/**
 * Draws the rows of the main list from Database.returnDisplayData: check icon, quantity,
 * article, shop, sub-total and a delete button, in the colours, text size, font and checked style of the
 * preferences (their defaults are those tool.doReset writes).
 */
public class CutomListAdapter extends ArrayAdapter<String[]> implements ShoppingConstants {

	private final int resource;
	private final String[][] data;
	// read once a list display: tool.affiche_liste makes a new adapter at each redraw
	private final SharedPreferences preference;
	private final float taille;
	private final Typeface font;
	private final boolean barreCoches;

	public CutomListAdapter(Context context, int resource, String[][] data) {
		super(context, resource, data);
		this.resource = resource;
		this.data = data;
		preference = PreferenceManager.getDefaultSharedPreferences(context);
		taille = Float.parseFloat(preference.getString("taille_texte", "34"));
		font = Typeface.createFromAsset(context.getAssets(), preference.getString("font_type", "fonts/fineliner.otf"));
		barreCoches = preference.getString("stylearticlecoche", "1").equals("1");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		String[] article = getItem(position);
		boolean coche = "1".equals(article[5]);
		boolean barre = coche && barreCoches;

		((ImageView) row.findViewById(R.id.image))
				.setImageResource(coche ? R.drawable.symbol_check : R.drawable.caddy_vide5);
		show(row, R.id.row_quantite, article[3], preference.getString("CustomQuantityColorKey", "00FF00"), taille, font, barre);
		show(row, R.id.row_article, article[2], preference.getString("CustomArticleColorKey", "FFFFFF"), taille, font, barre);
		show(row, R.id.row_magasin, article[6], preference.getString("CustomShopColorKey", "FFFFFF"), taille, font, barre);
		show(row, R.id.row_prix, article[8], preference.getString("CustomPriceColorKey", "FF0000"), taille, font, barre);
		row.findViewById(R.id.row_effacer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				efface(getContext(), data, position);
			}
		});
		return row;
	}

	/**
	 * Deletes the article of the row: on a local list it leaves the list at once (an orphan that
	 * "manage items" can purge); on an online list it is marked 'd', hidden, and the sync sends the
	 * deletion.
	 */
	private static void efface(Context context, String[][] data, int position) {
		if (OnlineTool.returnPhoneIdFromListIfOnline(context).equals(""))
			Database.effaceUnArticleLocalParId(context, data, position);
		else
			Database.effaceUnArticleLocalMaisEnAttenteDeConfirmationOnline(context, data, position);
		tool.affiche_liste(context);
	}

	private static void show(View row, int id, String text, String color, float taille, Typeface font, boolean barre) {
		TextView tv = (TextView) row.findViewById(id);
		tv.setText(text == null ? "" : text);
		tv.setTextColor(Color.parseColor("#" + color));
		tv.setTextSize(taille);
		tv.setTypeface(font);
		if (barre)
			tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		else
			tv.setPaintFlags(tv.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
	}
}
