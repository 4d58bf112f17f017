/*
 * Reads the popup keys to hide into pop, once and on first use. Each line is trimmed, blank lines
 * and # lines are skipped, and a file that can't be opened leaves pop empty.
 */
package iotservice.main;

import java.util.ArrayList;

import util.EUtil;
import util.MFileReadLine;

/**
 * Customer menu: the keys of the popup items to hide, one a line in res/custMenu.txt
 * (lines starting with # are comments).
 */
public class CustMenu {
	private static CustMenu instance = null;
	public ArrayList<String> pop = new ArrayList<String>();

	private CustMenu() {
		MFileReadLine mrl = new MFileReadLine();
		if (mrl.open(Resource.resFold + "custMenu.txt")) {
			String line;
			while ((line = mrl.readLine()) != null) {
				line = line.trim();
				if (!EUtil.isBlank(line) && !line.startsWith("#"))
					pop.add(line);
			}
			mrl.close();
		}
	}

	public static synchronized CustMenu sharedInstance() {
		if (instance == null)
			instance = new CustMenu();
		return instance;
	}
}
