/*
 * Manages one read-only SQLite database that ships in the app's assets. prepareForUse must be
 * called first to store the application context, because getInstance builds the shared helper from
 * it and every path lookup uses it. initDatabase checks that the installed file opens and that its
 * database_version row equals a version string resource. If either check fails, it copies the
 * asset over the database path on a background thread and reports success to the listener.
 * GetConnection then lazily opens and caches a read-only handle, which close releases along with
 * the helper's own.
 */
package gov.nih.nlm.wiser.utility.dataAccess.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gov.nih.nlm.sis.remm.R;
import gov.nih.nlm.wiser.utility.dataAccess.dao.UtilityQueryBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance = null;
	/**
	 * Set by prepareForUse; the constructor and all database path lookups read it, so it must be
	 * set before getInstance.
	 */
	private static Context sAppContext;
	private static final String DB_NAME = "mremm-mobile.db3";
    private static final int BUFFER_SIZE = 1024;
    /**
     * Read-only handle cached by GetConnection and closed in close.
     */
    private SQLiteDatabase myDataBase = null;
    private static final String LOG_TAG = "Database Init";
	
	/**
	 * Joined with the package name to build the legacy path that cleanupOldDatabase removes.
	 */
	private static final String OLD_BASE_DATA_PATH = "/data/data/";
	private static final String OLD_DB_SUB_DIR = "/databases/";

    public static final String DIALOG_TYPE = "dialog.type";
    public static final String STATUS_ERROR = "error";

    /**
     * VALID means the file opened and its version matched; FIRST_INIT means opening threw;
     * OVERWRITE means it opened but the version check failed or found no row.
     */
    public enum DbInitStatus {
        VALID,
        FIRST_INIT,
        OVERWRITE
    }

    public static void prepareForUse(Context pAppContext)
    {
        sAppContext = pAppContext.getApplicationContext();
    }

    public static DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper();
            Log.d(LOG_TAG, "Created database helper");
		}
		return instance;
	}

	private DatabaseHelper() {
		// Version 1 with empty onCreate and onUpgrade: the schema comes from the copied asset, not
		// from these callbacks.
		super(sAppContext, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    @Override
    public void onOpen(final SQLiteDatabase db) {
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    public SQLiteDatabase GetConnection() throws SQLiteException {
        if (myDataBase == null) {
            // the app can crash here if the database does not exist at the correct database path
            File databaseFile = sAppContext.getDatabasePath(DB_NAME);
            Log.d(LOG_TAG, "The database path is " + databaseFile);
            Log.d(LOG_TAG, "The sAppContext is " + sAppContext);
            // Opened once and reused by later calls until close.
            myDataBase = SQLiteDatabase.openDatabase(
                databaseFile.getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return myDataBase;
    }

    public DbInitStatus initDatabase(DbInitListener dbInitListener) {
        DbInitStatus status = validateDatabase();
        // Both FIRST_INIT and OVERWRITE start the copy, and the copy finishes after this returns,
        // so the outcome reaches the caller only through the listener.
        if (status != DbInitStatus.VALID) {
            rewriteDb(dbInitListener);
        }

        return status;
    }

	private DbInitStatus validateDatabase() {
		DbInitStatus status = DbInitStatus.VALID;
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(
                sAppContext.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

			// Database exists, check version
			if (!dbVersionMatches(db)) {
				status = DbInitStatus.OVERWRITE;
			}
		} catch (SQLiteException e) {
            Log.i(LOG_TAG, "WISER database does not yet exist.");
			status = DbInitStatus.FIRST_INIT;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return status;
	}

	private void rewriteDb( final DbInitListener dbInitListener ) {

		getReadableDatabase();

		new Thread() {
			@Override
			public void run() {
				boolean success;
				try {
					Log.i(DatabaseHelper.class.getName(),
							"Extracting WISER database ...");
					extractDatabase();
					Log.i(DatabaseHelper.class.getName(),
							"WISER database extraction complete.");
					success = true;
				} catch (IOException e) {
					Log.e(DatabaseHelper.class.getName(),
							"Error extracting database", e);
					success = false;
				}

				if (dbInitListener != null) {
					// Runs on the extraction thread, not on the thread that called initDatabase.
					dbInitListener.initComplete(success);
				}
			}
		}.start();
	}

    private boolean dbVersionMatches(SQLiteDatabase pDb) {
		boolean versionMatches = false;
		Cursor c = null;

		try {
			UtilityQueryBuilder queryBuilder =
				new UtilityQueryBuilder("database_version", new String[]{"version"});
			c = queryBuilder.query(pDb);

			if (c.moveToNext()) {
				int cIndex = c.getColumnIndex("version");
				String dbVersion = c.getString(cIndex);
				String assetsVersion = sAppContext.getString(R.string.Database_DbVersion);

				Log.i(DatabaseHelper.class.getName(), "Current database version:  " + dbVersion);
				Log.i(DatabaseHelper.class.getName(), "Required database version:  " + assetsVersion);

				// Exact string comparison, so for example "3.1" and "3.10" do not match and the
				// database is rewritten.
				versionMatches = dbVersion.compareTo(assetsVersion) == 0;
			}
		} catch (Exception e) {
			Log.e(DatabaseHelper.class.getName(), "Error getting database version", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return versionMatches;
	}

	private void extractDatabase() throws IOException {
		cleanupOldDatabase();
		InputStream is = sAppContext.getAssets().open(DB_NAME);
		byte[] buffer = new byte[BUFFER_SIZE];
		OutputStream os;
		File databaseFile = sAppContext.getDatabasePath(DB_NAME);
		// mkdir creates only the last directory level, so a missing grandparent directory makes it
		// fail and the copy throws.
		if (!databaseFile.getParentFile().exists()) {
			boolean dirCreated = databaseFile.getParentFile().mkdir();
			if (!dirCreated) {
				throw new IOException("Cannot make the database directory " + databaseFile.getParentFile().getPath());
			}
		}
		// FileOutputStream truncates an existing file, so the asset replaces the old database
		// completely.
		os = new BufferedOutputStream(new FileOutputStream(databaseFile), BUFFER_SIZE);
		
		int bytesRead;
        while ((bytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            os.write(buffer, 0, bytesRead);
        }

        os.flush();
        os.close();
        is.close();
     }

	private void cleanupOldDatabase() {
		String newWiserPath = sAppContext.getDatabasePath(DB_NAME).getPath();
		String oldWiserPath = OLD_BASE_DATA_PATH +
                sAppContext.getPackageName() + OLD_DB_SUB_DIR + DB_NAME;
		// When the current path equals the legacy path, nothing is deleted, because that file is
		// the one about to be rewritten.
		if (!newWiserPath.equals(oldWiserPath)) {
			File oldWiserDb = new File(oldWiserPath);
			if (oldWiserDb.exists()) {
				oldWiserDb.delete();
                Log.i(DatabaseHelper.class.getName(),
                        "Cleaned up old WISER database file within "
                        + oldWiserDb.getParentFile().getPath());
			}
		}
	}

	@Override
	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}

		super.close();
	}
}
