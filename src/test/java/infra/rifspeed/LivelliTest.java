/*
 * Runs one parameterized test per entry of Costanti.nomeLivelli, using the shared Partita helpers
 * with every level unlocked first. Levels 1.x through 3.x use the short-game check; the rest use
 * the memory-game check.
 */
package infra.rifspeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

/**
 * Each of the 16 levels, a short game from its start: opened as level choice opens it (even
 * indexes) or as the previous level's level-passed screen does (odd ones).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LivelliTest {

	@Parameters(name = "livello {1}")
	public static List<Object[]> livelli() {
		List<Object[]> l = new ArrayList<>();
		for (String nome : Costanti.nomeLivelli) l.add(new Object[] { l.size(), nome });
		return l;
	}

	private final int indice;
	private final String nome;

	public LivelliTest(int indice, String nome) {
		this.indice = indice;
		this.nome = nome;
	}

	@Before
	public void prepara() throws Exception {
		Partita.tuttiSbloccati();
	}

	/**
	 * Finds a resource id by name at run time; an unknown name gives 0.
	 */
	private int risorsa(String nome, String tipo) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(nome, tipo, "infra.rifspeed");
	}

	@Test
	public void partitaBreve() throws Exception {
		// "2.3" becomes "2_3" to match ids such as imgLiv2_3 and strings such as
		// testoDescrizioneLivello2_3.
		String suffisso = nome.replace('.', '_');
		Livello l = indice % 2 == 0 ? Partita.daScelta(risorsa("imgLiv" + suffisso, "id"))
				: Partita.daSuperato(indice - 1, 1000L * indice);
		int regole = risorsa("testoDescrizioneLivello" + suffisso, "string");
		// Indexes 0-11 are short games. From 12 on they are memory games, and from 13 each disc
		// also wants its colour.
		if (indice < 12) Partita.partitaBreve(l, nome, regole);
		else Partita.partitaMemoria(l, nome, regole, indice > 12);
	}
}
