package infra.rifspeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Speed levels 1.1-1.4 and visual focus levels 2.1-2.4, each a short game from its start. */
@RunWith(RobolectricTestRunner.class)
public class LivelliVelocitaTest {

	@Before
	public void prepara() throws Exception {
		Partita.tuttiSbloccati();
	}

	@Test
	public void livello1_1() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv1_1), "1.1", R.string.testoDescrizioneLivello1_1);
	}

	@Test
	public void livello1_2() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(0, 4600), "1.2", R.string.testoDescrizioneLivello1_2);
	}

	@Test
	public void livello1_3() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv1_3), "1.3", R.string.testoDescrizioneLivello1_3);
	}

	@Test
	public void livello1_4() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(2, 20000), "1.4", R.string.testoDescrizioneLivello1_4);
	}

	@Test
	public void livello2_1() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv2_1), "2.1", R.string.testoDescrizioneLivello2_1);
	}

	@Test
	public void livello2_2() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(4, 50000), "2.2", R.string.testoDescrizioneLivello2_2);
	}

	@Test
	public void livello2_3() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv2_3), "2.3", R.string.testoDescrizioneLivello2_3);
	}

	@Test
	public void livello2_4() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(6, 100000), "2.4", R.string.testoDescrizioneLivello2_4);
	}
}
