/*
 * Drives the article-images form end to end: each test inserts its H12 rows straight into anapro
 * and imgpro, opens the form, and acts through its toolbar and buttons on the Swing event thread.
 * It then reads the stored images back with SQL. The helpers share the open form p and its toolbar
 * tb, which start sets up and clean closes. attach and thumbs poll because the file chooser and
 * the thumbnail loading finish on their own time. clean deletes by the H12 prefix, so any new row
 * must keep it.
 */
package program.magazzino;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static program.magazzino.Ges0400Test.later;
import static program.magazzino.Ges0400Test.q;
import static program.magazzino.Ges0400Test.sql;
import static program.magazzino.Ges0400Test.waitFor;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import program.ProgramTest;
import program.globs.Gest_ToolBar;
import program.globs.Globs;

class Ges0410Test extends ProgramTest {
	ges0410 p;
	Gest_ToolBar tb;

	@BeforeEach
	void start() throws Exception {
		// The article gives showLoadsTheSavedImages the description it expects in the
		// anapro_descript label.
		sql("INSERT INTO anapro (anapro_code,anapro_descript) VALUES ('H12A1','Articolo con immagini')");
		p = (ges0410) open("ges0410");
		tb = p.baseform.getToolBar();
		// Cleared after opening, so messages shown while the form loads don't enter the first
		// check on MESSAGES.
		MESSAGES.clear();
	}

	@AfterEach
	void clean() throws Exception {
		sql("DELETE FROM anapro WHERE anapro_code LIKE 'H12%'");
		sql("DELETE FROM imgpro WHERE imgpro_code LIKE 'H12%'");
		// The form is closed after its rows are gone, so each test opens a fresh one in start.
		edt(tb.btntb_exit::doClick);
	}

	/**
	 * Writes a blank RGB image, width pixels wide and 10 high, as a temporary PNG; different
	 * widths give files of different lengths, which the img checks can tell apart.
	 */
	static File png(int width) throws Exception {
		File f = File.createTempFile("h12", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Adds the image through the image button and its file chooser. */
	void attach(File f) throws Exception {
		// The press goes through later so this thread stays free while the chooser is open; each
		// round searches every showing window for the chooser and approves f in it, until click
		// reports done or 50 rounds of 100 ms pass.
		var click = later(p.btn_vett.get("btn_img_add"));
		for (int i = 0; i < 50 && !click.get(); i++, Thread.sleep(100))
			for (Window w : Window.getWindows()) {
				JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class) : null;
				if (fc != null) edt(() -> { fc.setSelectedFile(f); fc.approveSelection(); });
			}
		waitFor(click);
	}

	/** The article's row shown in the form. */
	void show(String code) throws Exception {
		// Loads the single key code into the table in view mode MODE_VIS, on the event thread.
		edt(() -> p.gest_table.execQuery(0, new ArrayList<>(List.of(code)), Globs.MODE_VIS, true, true));
	}

	/** The thumbnails shown, waiting (a while) for n of them to be loaded. */
	long thumbs(int n) throws Exception {
		// Returns as soon as the count is n; after 50 polls of 100 ms it returns whatever the
		// count is, so the caller's assertEquals shows the real number.
		for (int i = 0; i < 50 && count() != n; i++) Thread.sleep(100);
		return count();
	}

	long count() {
		// Counts only the components of the left selection panel whose class is named ThumbLabel.
		return Arrays.stream(p.pnl_vett.get("pnl_img_sel_sx").getComponents()).filter(c -> c.getClass().getSimpleName().equals("ThumbLabel")).count();
	}

	String img(int n) throws Exception {
		// Gives the byte length of image slot n and its stored name, joined by a space, so a
		// cleared slot reads as a zero length.
		return q("SELECT CONCAT(LENGTH(imgpro_image_" + n + "),' ',imgpro_imagename_" + n + ") FROM imgpro WHERE imgpro_code='H12A1'");
	}

	/**
	 * A new record with no code is refused with Campo Obbligatorio; once the code is set and
	 * saved, the attached image lands in slot 1 with its file name and slot 2 stays empty.
	 */
	@Test
	void attachRefusesAnEmptyCodeThenSavesTheImage() throws Exception {
		// the images of the record shown before Nuovo don't go to the new one
		sql("INSERT INTO imgpro (imgpro_code,imgpro_image_1) VALUES ('H12A2',?)", Files.readAllBytes(png(30).toPath()));
		show("H12A2");
		assertEquals(1L, thumbs(1));
		edt(tb.btntb_nuovo::doClick);
		edt(tb.btntb_salva::doClick);
		assertEquals("[Campo Obbligatorio]", MESSAGES.toString());
		// The code is set and saved in one event-thread task, so the image is added to an existing
		// H12A1 record.
		edt(() -> { p.txt_vett.get("imgpro_code").setText("H12A1"); tb.btntb_salva.doClick(); });
		File f = png(20);
		attach(f);
		edt(tb.btntb_salva::doClick);
		// The stored length equals the file's length, which shows the PNG bytes were saved along
		// with the file name.
		assertEquals(f.length() + " " + f.getName(), img(1));
		assertEquals("0 ", img(2));
	}

	@Test
	void showLoadsTheSavedImages() throws Exception {
		File f = png(30);
		sql("INSERT INTO imgpro (imgpro_code,imgpro_image_1,imgpro_imagename_1) VALUES ('H12A1',?,'uno.png')", Files.readAllBytes(f.toPath()));
		show("H12A1");
		assertEquals(1L, thumbs(1));
		assertEquals("Articolo con immagini", p.lbl_vett.get("anapro_descript").getText());
	}

	@Test
	void deleteRemovesTheSelectedImage() throws Exception {
		File f1 = png(30), f2 = png(40);
		sql("INSERT INTO imgpro (imgpro_code,imgpro_image_1,imgpro_imagename_1,imgpro_image_2,imgpro_imagename_2) VALUES ('H12A1',?,'uno.png',?,'due.png')",
				Files.readAllBytes(f1.toPath()), Files.readAllBytes(f2.toPath()));
		show("H12A1");
		assertEquals(2L, thumbs(2));
		// Queued answer for the delete confirmation.
		ANSWERS.add("Si");
		edt(p.btn_vett.get("btn_img_del")::doClick);
		edt(tb.btntb_salva::doClick);
		// The remaining image moves down into slot 1 and slot 2 is cleared.
		assertEquals(f2.length() + " due.png", img(1));
		assertEquals("0 ", img(2));
		assertEquals(1L, thumbs(1));
	}
}
