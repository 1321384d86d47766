/*
 * Starts the world-ranking server from Mondo on a loopback port. It then launches the activity the
 * manifest marks as launcher and checks that it is LayoutPresentazione. Finally it prints the tree
 * of the presentation layout with resource names, texts and images. The server is stopped in
 * finally, even when an assertion fails.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start in its host here: the manifest's launcher activity opens under Robolectric,
 * with the stand-in world-ranking server on a loopback port, and what it shows is printed.
 * README: mvn -B -q test -Dtest=AvvioProgramma
 */
@RunWith(RobolectricTestRunner.class)
public class AvvioProgramma {

	@Test
	public void avvia() throws Exception {
		Mondo.avvia();
		try {
			Context contesto = RuntimeEnvironment.getApplication();
			Intent lancio = contesto.getPackageManager().getLaunchIntentForPackage(contesto.getPackageName());
			// setup() drives the activity through create, start and resume, as a real launch
			// would.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(lancio.getComponent().getClassName()).asSubclass(Activity.class), lancio).setup();
			Partita.idle();
			assertEquals(LayoutPresentazione.class, c.get().getClass());
			System.out.println("RifSpeed avviato: " + c.get().getClass().getSimpleName()
					+ ", classifica mondiale su 127.0.0.1:" + Mondo.server.getPorta());
			stampa(c.get().findViewById(R.id.layoutPresentazione), "  ");
			// Pausing lets the activity stop whatever it started in onResume before the server
			// goes down.
			c.pause();
		} finally {
			Mondo.ferma();
		}
	}

	private static void stampa(View v, String rientro) {
		// Views without an id, which report a non-positive id, print with no name prefix.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + " " : "";
		// Checked before ViewGroup, so buttons and other TextView subclasses print their text and
		// are not walked.
		if (v instanceof TextView) {
			System.out.println(rientro + id + "\"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			// An image built from a resource prints that resource's entry name; otherwise it
			// prints "?". An ImageView with no drawable prints nothing at all.
			int img = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
			System.out.println(rientro + id + "[" + (img > 0 ? v.getResources().getResourceEntryName(img) : "?") + "]");
		} else if (v instanceof ViewGroup) {
			if (!id.isEmpty()) System.out.println(rientro + id.trim() + ":");
			// Each level of nesting adds two spaces of indent.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) stampa(((ViewGroup) v).getChildAt(i), rientro + "  ");
		}
	}
}
