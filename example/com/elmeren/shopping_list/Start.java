package com.elmeren.shopping_list;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android would: the host lays out the phone, then the Application and the
 * launcher activity come up through create, start and resume. Each argument is typed into the
 * add field and added; then the main screen is saved to target/main-screen.png and its rows are
 * printed. Robolectric is the host, so the start goes through its runner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// the runner loads this class again in Robolectric's sandbox: the articles go by a property
		System.setProperty("articles", String.join("\n", args));
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.phone(RuntimeEnvironment.getApplication(), "start0phone0id", "Home", "Work");
		shopping_list activity = Robolectric.buildActivity(shopping_list.class).setup().get();
		for (String article : System.getProperty("articles", "").split("\n")) {
			if (article.isEmpty())
				continue;
			((EditText) activity.findViewById(R.id.edit_article)).setText(article);
			activity.findViewById(R.id.bt_ajouter).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(System.getProperty("screen.png", "main-screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}

		System.out.println("List: " + ((TextView) activity.findViewById(R.id.tv_listmane)).getText());
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String[] row = (String[]) list.getAdapter().getItem(i);
			System.out.println((row[5].equals("1") ? "[x] " : "[ ] ") + row[3] + " " + row[2] + " " + row[6] + " " + (row[8] == null ? "" : row[8]));
		}
		TextView total = (TextView) activity.findViewById(R.id.tv_total);
		if (total.getVisibility() == View.VISIBLE)
			System.out.println(total.getText());
	}
}
