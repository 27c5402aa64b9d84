package program.macellazione;

import java.awt.Window;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import program.globs.Globs;

/** SQL on the company database (the general one as azienda.table) for the tests' own rows. */
final class MacTestDb {
	static int exec(String sql, Object... p) throws SQLException {
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(sql)) {
			for (int i = 0; i < p.length; i++) ps.setObject(i + 1, p[i]);
			return ps.executeUpdate();
		}
	}

	/** First column of the first row, or null. */
	static String get(String sql, Object... p) throws SQLException {
		try (PreparedStatement ps = Globs.DB.CONN_DBAZI.prepareStatement(sql)) {
			for (int i = 0; i < p.length; i++) ps.setObject(i + 1, p[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** The showing window of that class, waiting up to 5 s. */
	static <T extends Window> T window(Class<T> cls) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows()) if (cls.isInstance(w) && w.isShowing()) return cls.cast(w);
			Thread.sleep(100);
		}
		return null;
	}
}
