/*
 * Opens the "hole.db" database through greenDAO's OpenHelper and, on upgrade, creates the tables
 * that the old schema version lacks.
 */
package west.db;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.gen.CutoutResDao;
import org.greenrobot.greendao.gen.DaoMaster;
import org.greenrobot.greendao.gen.PostEntityDao;

public class HoleOpenHelper extends DaoMaster.OpenHelper {

	public HoleOpenHelper(Context context) {
		super(context, "hole.db", null);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {

		// Create the tables that older schema versions do not have yet
		switch (oldVersion) {
		// Version 1 lacks both tables; createTable with true skips a table that already exists,
		// and errors are ignored.
		case 1:
			try {
				PostEntityDao.createTable(db, true);

				CutoutResDao.createTable(db, true);
			} catch (Exception e) {
			}

			break;
		// Versions 2 and 3 lack only the cutout table; other old versions fall through unchanged.
		case 2:
		case 3:

			try {
				CutoutResDao.createTable(db, true);
			} catch (Exception e) {
			}

			break;
		}
	}
}
