package infra.rifspeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Maths focus levels 3.1-3.4 and memory levels 4.1-4.4, each a short game from its start. */
@RunWith(RobolectricTestRunner.class)
public class LivelliMatematicaMemoriaTest {

	@Before
	public void prepara() throws Exception {
		Partita.tuttiSbloccati();
	}

	@Test
	public void livello3_1() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv3_1), "3.1", R.string.testoDescrizioneLivello3_1);
	}

	@Test
	public void livello3_2() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(8, 30000), "3.2", R.string.testoDescrizioneLivello3_2);
	}

	@Test
	public void livello3_3() throws Exception {
		Partita.partitaBreve(Partita.daScelta(R.id.imgLiv3_3), "3.3", R.string.testoDescrizioneLivello3_3);
	}

	@Test
	public void livello3_4() throws Exception {
		Partita.partitaBreve(Partita.daSuperato(10, 90000), "3.4", R.string.testoDescrizioneLivello3_4);
	}

	@Test
	public void livello4_1() throws Exception {
		Partita.partitaMemoria(Partita.daScelta(R.id.imgLiv4_1), "4.1", R.string.testoDescrizioneLivello4_1, false);
	}

	@Test
	public void livello4_2() throws Exception {
		Partita.partitaMemoria(Partita.daSuperato(12, 150000), "4.2", R.string.testoDescrizioneLivello4_2, true);
	}

	@Test
	public void livello4_3() throws Exception {
		Partita.partitaMemoria(Partita.daScelta(R.id.imgLiv4_3), "4.3", R.string.testoDescrizioneLivello4_3, true);
	}

	@Test
	public void livello4_4() throws Exception {
		Partita.partitaMemoria(Partita.daSuperato(14, 200000), "4.4", R.string.testoDescrizioneLivello4_4, true);
	}
}
