/*
 * Shows the help text in a cancelable dialog that its OK button dismisses, stretched to fill the
 * screen.
 */
package com.elmeren.shopping_list.fonctions;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elmeren.shopping_list.R;

public class HelpDialog {
	/**Dialogue d'help**/
	public static void display(final Context context){
		final Dialog helpdialog = new Dialog(context);
		helpdialog.setContentView(R.layout.alert_help);
		helpdialog.setTitle(R.string.menu_help);
		helpdialog.setCancelable(true);
		TextView view = (TextView) helpdialog.findViewById(R.id.TextViewHelpMessage);
		Button help_alert_button_ok = (Button) helpdialog.findViewById(R.id.help_alert_button_ok);
		help_alert_button_ok.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {helpdialog.dismiss();}});
		
		/**On redimmentionne la taille de la fenetre**/
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only the width and height change.
        lp.copyFrom(helpdialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        helpdialog.show();
        // The widened attributes are applied only after show(), so they are set on the window once
        // it is displayed.
        helpdialog.getWindow().setAttributes(lp);
	}
}
