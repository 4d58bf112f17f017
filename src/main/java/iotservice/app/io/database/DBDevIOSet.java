/*
 * Stores and loads each I/O module's panel setup in an SQLite file, opening one connection per
 * call. A setup is written as eight rows keyed by MAC and channel in one transaction, and read
 * back by rebuilding a DevIOSetup from those rows; createTable must have run before either.
 */
package iotservice.app.io.database;

import iotservice.app.io.dev.DevIOSetup;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import util.EUtil;

/**
 * The panel's setup of each I/O module, by MAC, in data/devioset.db under the work home: one row
 * per channel (0 to 7) with the module's refresh time repeated.
 */
public class DBDevIOSet {

	private static Connection open() throws SQLException {
		File dir = new File(EUtil.getWorkHome(), "data");
		dir.mkdirs();
		return DriverManager.getConnection("jdbc:sqlite:" + new File(dir, "devioset.db").getPath());
	}

	/** The key: the MAC's twelve hex digits in upper case. */
	private static String key(String mac) {
		// Colons and hyphens are removed, so "aa:bb:cc:dd:ee:ff" and "AA-BB-CC-DD-EE-FF" both give
		// "AABBCCDDEEFF".
		return mac.replaceAll("[:-]", "").trim().toUpperCase();
	}

	public static void createTable() {
		try(Connection conn = open(); Statement st = conn.createStatement()) {
			// IF NOT EXISTS makes repeated calls harmless; the key (mac, channel) lets INSERT OR
			// REPLACE overwrite a channel's row.
			st.executeUpdate("CREATE TABLE IF NOT EXISTS devio_setup (mac TEXT NOT NULL, channel INTEGER NOT NULL,"
					+ " refresh_timer INTEGER, count_interval INTEGER, count_init INTEGER, unit_input TEXT,"
					+ " max_val REAL, min_val REAL, formula TEXT, unit_convert TEXT, PRIMARY KEY (mac, channel))");
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

	/** null when nothing is saved for mac. */
	public static DevIOSetup getDevIOSetupByMac(String mac) {
		try(Connection conn = open();
				PreparedStatement ps = conn.prepareStatement("SELECT * FROM devio_setup WHERE mac = ? ORDER BY channel")) {
			ps.setString(1, key(mac));
			ResultSet rs = ps.executeQuery();
			DevIOSetup setup = null;
			while(rs.next()) {
				// A setup is made only once a row is found, so an unknown MAC yields null; a
				// failing query also yields null.
				if(setup == null) setup = new DevIOSetup();
				int i = rs.getInt("channel");
				// Rows for channels outside 0 to 7 are skipped to stay inside the eight-entry
				// arrays.
				if(i < 0 || i > 7) continue;
				// Every row repeats the refresh time, so the value of the last row stands.
				setup.refreshTimer = rs.getInt("refresh_timer");
				setup.DICountIntervalList[i] = rs.getInt("count_interval");
				setup.DICountInitList[i] = rs.getInt("count_init");
				DevIOSetup.AISetup ai = new DevIOSetup.AISetup();
				ai.unitInput = rs.getString("unit_input");
				ai.maxVal = rs.getDouble("max_val");
				ai.minVal = rs.getDouble("min_val");
				ai.formula = rs.getString("formula");
				ai.unitConvert = rs.getString("unit_convert");
				setup.AISetupList[i] = ai;
			}
			return setup;
		} catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves (replaces) the setup of mac; DlgAppIOSet's submit. */
	public static boolean saveDevIOSetup(String mac, DevIOSetup setup) {
		String sql = "INSERT OR REPLACE INTO devio_setup (mac, channel, refresh_timer, count_interval, count_init,"
				+ " unit_input, max_val, min_val, formula, unit_convert) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		try(Connection conn = open(); PreparedStatement ps = conn.prepareStatement(sql)) {
			// Auto-commit is off so the eight rows are written together by the commit below.
			conn.setAutoCommit(false);
			for(int i = 0; i < 8; i++) {
				// A channel without an AI setup is saved with the defaults, unit mA and an empty
				// formula.
				DevIOSetup.AISetup ai = setup.AISetupList[i] != null ? setup.AISetupList[i] : new DevIOSetup.AISetup();
				ps.setString(1, key(mac));
				ps.setInt(2, i);
				ps.setInt(3, setup.refreshTimer);
				ps.setInt(4, setup.DICountIntervalList[i]);
				ps.setInt(5, setup.DICountInitList[i]);
				ps.setString(6, ai.unitInput);
				ps.setDouble(7, ai.maxVal);
				ps.setDouble(8, ai.minVal);
				ps.setString(9, ai.formula);
				ps.setString(10, ai.unitConvert);
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
			return true;
		} catch(SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
}
