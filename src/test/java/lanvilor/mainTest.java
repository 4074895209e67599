/*
 * Tests the game by driving it the way the menu and the mouse do: `kommando` sends an
 * `ActionEvent` with a command string to `main.buttonklick`, and `klick` passes pixel coordinates
 * to `main.klick`. Every call runs on the Swing event thread. The tests share static game state
 * (`spiel.stein`, `spiel.rest`, `spiel.gewaehlt` and the settings in `main`). The `@Before` method
 * resets that state to a fixed layout so stone indices and types are predictable, and the config
 * file is deleted before the class and after every test.
 */
package lanvilor;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Spielt über main.buttonklick und main.klick, wie Menü und Maus es tun.
public class mainTest {
	static File ini=new File(main.configfile);

	/**
	 * `invokeAndWait` blocks until `r` has finished on the event thread, so assertions made
	 * afterwards see its effects; an exception thrown in `r` reaches the caller wrapped in an
	 * `InvocationTargetException`.
	 */
	static void auf_edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * The frame is the event source and `cmd` the action command, just as a menu item would send
	 * it.
	 */
	static void kommando(final String cmd) throws Exception {
		auf_edt(() -> main.buttonklick(new ActionEvent(main.frame, ActionEvent.ACTION_PERFORMED, cmd)));
	}

	// Klick ein paar Pixel in den Stein hinein
	static void klick(int i, int d) throws Exception {
		// `d` is added to both coordinates, so `klick(11, 53)` lands 53 pixels right of and below
		// the stone's top left point.
		auf_edt(() -> main.klick(spiel.stein[i].x+d, spiel.stein[i].y+d));
	}

	static void klick(int i) throws Exception { klick(i, 4); }

	@BeforeClass
	public static void starten() throws Exception {
		// Deleting first makes `load_config` start from defaults, and the GUI must exist before
		// `set_options` runs.
		ini.delete();
		auf_edt(() -> { main.load_config(); main.init_gui(); main.set_options(); });
	}

	// Bekannte Verteilung im Drachen: Stein i hat Typ i/4, 142 und 143 liegen frei obenauf
	@Before
	public void bekannte_verteilung() throws Exception {
		kommando("patterns-0");
		kommando("tileset-0");
		kommando("background-0");
		// Stones 0 to 3 get type 0 and stones 140 to 143 get type 35, and "alt" then restarts the
		// game with this list.
		for(int i=0; i<spiel.maxsprites; i++) spiel.typliste[i]=i/4;
		kommando("alt");
	}

	// ohne game.ini wieder deutsch
	@After
	public void aufraeumen() throws Exception {
		// Without this delete, the settings saved by `savesettings` or `lang-1` would carry into
		// the next test.
		ini.delete();
		auf_edt(main::load_config);
	}

	@Test
	public void start_gibt_144_steine() throws Exception {
		kommando("neu");
		int[] anzahl=new int[36];
		// 36 types with 4 stones each gives the 144 counted in `rest`.
		for(sprite s : spiel.stein) anzahl[s.typ]++;
		for(int n : anzahl) assertEquals(4, n);
		assertEquals(144, spiel.rest);
		assertTrue(spiel.messi, spiel.messi.contains("Muster: Drache"));
		assertTrue(spiel.messi, spiel.messi.contains("Steine: Abenteuer"));
		assertTrue(spiel.messi, spiel.messi.contains("Hintergrund: Leder"));
	}

	@Test
	public void spielen() throws Exception {
		klick(142);
		assertEquals(142, spiel.gewaehlt);
		// A selected stone is shown with 36 added to its type, here 35 + 36 = 71.
		assertEquals(35+36, spiel.stein[142].typ);
		klick(142);
		assertEquals(-1, spiel.gewaehlt);
		assertEquals(35, spiel.stein[142].typ);
		// Type 35 against type 0 is not a pair, so the selection is dropped and nothing is
		// removed.
		klick(142); klick(0);
		assertEquals(-1, spiel.gewaehlt);
		assertEquals(0, spiel.stein[0].typ);
		klick(142); klick(143);
		assertEquals(142, spiel.rest);
		assertEquals(-1, spiel.stein[142].typ);
		assertEquals(-1, spiel.stein[143].typ);
		// 11 ist Typ 2 wie 9, liegt aber unter 82: nur seine untere rechte Ecke ist zu sehen
		klick(9); klick(11, 53);
		// The click on the covered stone is ignored, so 9 stays selected.
		assertEquals(9, spiel.gewaehlt);
		assertEquals(142, spiel.rest);
		assertEquals(2, spiel.stein[11].typ);
	}

	@Test
	public void neu_und_von_vorn() throws Exception {
		kommando("neu");
		int[] vorher=new int[144];
		boolean anders=false;
		// `anders` confirms that "neu" shuffled away from the i/4 layout.
		for(int i=0; i<144; i++){ vorher[i]=spiel.stein[i].typ; anders|=vorher[i]!=i/4; }
		assertTrue(anders);
		// Removes the first free partner of 143 if one exists, so that "alt" has a move to undo.
		for(int i=0; i<144; i++) if(spiel.stein[i].typ==spiel.stein[143].typ && i!=143 && main.my_spiel.ist_frei(i)){
			// ein Paar nehmen, falls es eins gibt
			klick(i); klick(143);
			break;
		}
		kommando("alt");
		assertEquals(144, spiel.rest);
		for(int i=0; i<144; i++) assertEquals(vorher[i], spiel.stein[i].typ);
	}

	@Test
	public void zug_zurueck() throws Exception {
		// The undo item is enabled only while there is a move to take back, and one "back" empties
		// it again here.
		assertFalse(main.zugback.isEnabled());
		klick(142); klick(143);
		assertTrue(main.zugback.isEnabled());
		kommando("back");
		assertEquals(144, spiel.rest);
		assertEquals(35, spiel.stein[142].typ);
		assertEquals(35, spiel.stein[143].typ);
		assertFalse(main.zugback.isEnabled());
	}

	@Test
	public void zuege_zeigen() throws Exception {
		kommando("zeigezug");
		int hell=0;
		for(int i=0; i<144; i++){
			if(spiel.stein[i].typ < 36) continue;
			hell++;
			assertTrue(main.my_spiel.ist_frei(i));
			boolean partner=false;
			// The types compare equal only if the partner is also highlighted, since highlighting
			// adds 36.
			for(int j=0; j<144; j++) partner|= j!=i && spiel.stein[j].typ==spiel.stein[i].typ;
			assertTrue(partner);
		}
		assertTrue(hell >= 2);
		// After this click no stone keeps a highlighted type.
		auf_edt(() -> main.klick(1000, 900));
		for(sprite s : spiel.stein) assertTrue(s.typ < 36);
	}

	@Test
	public void reststeine_hilfe_fortsetzen() throws Exception {
		klick(142); klick(143);
		kommando("zeigerest");
		assertEquals(1, main.gamepanel.aktscreen);
		int[] s=main.gamepanel.sortiere_sprites_nach_typ();
		// Removed stones have type -1, so they sort to the front.
		for(int i=1; i<144; i++) assertTrue(spiel.stein[s[i-1]].typ <= spiel.stein[s[i]].typ);
		kommando("hilfe");
		assertEquals(2, main.gamepanel.aktscreen);
		kommando("cont");
		assertEquals(0, main.gamepanel.aktscreen);
	}

	@Test
	public void klang() throws Exception {
		CountDownLatch gestartet=new CountDownLatch(1);
		// The listener is added before sound is turned on so the START event of clip 0 cannot be
		// missed.
		main.my_spiel.zaund.saund[0].addLineListener(e -> { if(e.getType()==LineEvent.Type.START) gestartet.countDown(); });
		auf_edt(() -> main.sou_on.doClick());
		try {
			assertTrue(main.my_spiel.ist_mitsound());
			klick(142);
			assertTrue(gestartet.await(10, TimeUnit.SECONDS));
			// ein Klang, der nicht geladen wurde, bleibt still
			Clip abwaehlen=main.my_spiel.zaund.saund[1];
			// With clip 1 set to null, deselecting still works; the clip is put back before the
			// assertion.
			main.my_spiel.zaund.saund[1]=null;
			klick(142);
			main.my_spiel.zaund.saund[1]=abwaehlen;
			assertEquals(-1, spiel.gewaehlt);
		} finally {
			// `doClick` toggles sound, so the second click turns it off again even if an assertion
			// failed.
			auf_edt(() -> main.sou_on.doClick());
		}
		assertFalse(main.my_spiel.ist_mitsound());
	}

	@Test
	public void muster_steine_hintergrund() throws Exception {
		kommando("patterns-1");
		assertEquals(144, spiel.rest);
		assertEquals(2, spiel.stein[0].get_x());
		assertTrue(spiel.messi.contains("Pyramide"));
		// One pixel of the first tile image, read before and after the tileset change.
		int stein=((BufferedImage)main.gamepanel.ima[0]).getRGB(28, 28);
		kommando("tileset-1");
		assertNotEquals(stein, ((BufferedImage)main.gamepanel.ima[0]).getRGB(28, 28));
		int grund=main.gamepanel.bima.getRGB(5, 5);
		kommando("background-1");
		assertNotEquals(grund, main.gamepanel.bima.getRGB(5, 5));
	}

	@Test
	public void einstellungen_und_sprache() throws Exception {
		kommando("tileset-1");
		kommando("savesettings");
		kommando("tileset-0");
		auf_edt(main::load_config);
		// The saved tileset 1 overrides the `tileset-0` set after the save.
		assertEquals(1, main.tileid);
		kommando("lang-1");
		auf_edt(main::load_config);
		// The language chosen with `lang-1` is still in effect after `load_config`.
		assertEquals("New game", main.langdef.get("NEW"));
		assertEquals("Dragon", main.get_pattname());
		assertEquals("Remaining tiles", main.langdef.get("REST"));
	}

	// Regeln

	@Test
	public void ist_frei() throws Exception {
		assertTrue(main.my_spiel.ist_frei(0));    // linke Seite offen
		assertTrue(main.my_spiel.ist_frei(9));    // rechte Seite offen
		assertFalse(main.my_spiel.ist_frei(1));   // beide Seiten belegt
		spiel.stein[0].ausschalten();
		assertTrue(main.my_spiel.ist_frei(1));    // ein genommener Stein blockiert nicht mehr
		spiel.stein[10].ausschalten();
		assertFalse(main.my_spiel.ist_frei(11));  // 82 liegt darauf
		spiel.stein[82].ausschalten();
		assertTrue(main.my_spiel.ist_frei(11));
	}

	@Test
	public void game_ini_ohne_schluessel() throws Exception {
		kommando("patterns-1");
		auf_edt(() -> main.sou_on.doClick());
		// `patternid` has no key and keeps its value 1, while `soundon` is present but empty and
		// ends up as 0 although sound was switched on.
		Files.write(ini.toPath(), "tileset=1\nsoundon=\n".getBytes("UTF-8"));
		auf_edt(main::load_config);
		assertEquals(1, main.tileid);
		assertEquals(1, main.patternid);  // fehlt: bleibt
		assertEquals(0, main.soundid);    // fehlt: aus
		assertEquals("deu", main.lang);
		// Toggles the sound item back after the reload.
		auf_edt(() -> main.sou_on.doClick());
	}
}
