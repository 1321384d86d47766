/*
 * Checks that the start screen builds 16 children in its arrow container and that each of its
 * three controls starts the expected screen. Robolectric records each started intent, so the
 * intents are read back in click order.
 */
package infra.rifspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LayoutPresentazioneTest {

	@Test
	public void iTastiApronoLeSchermate() {
		ActivityController<LayoutPresentazione> c = Robolectric.buildActivity(LayoutPresentazione.class).setup();
		LayoutPresentazione a = c.get();
		// Exactly 16 child views are expected inside the arrow container.
		assertEquals(16, ((android.view.ViewGroup) a.findViewById(R.id.contenitoreFreccie)).getChildCount());
		a.findViewById(R.id.contenitoreFreccie).performClick();
		assertEquals(LayoutSceltaLivello.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tastoImpostazioni).performClick();
		assertEquals(LayoutImpostazioni.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tastoClassificaMondiale).performClick();
		assertEquals(LayoutVisualizzaClassificaMondiale.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Pausing lets the screen stop whatever it runs while shown before the test ends.
		c.pause();
	}
}
