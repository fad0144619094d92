/*
 * Creates and migrates the SQLite table, one row per package, that holds each app's settings. On a
 * fresh install the full table is built. On upgrade, columns are added step by step from the old
 * version.
 */
package fi.pridavia.appconfig.applist;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AppSettingsDbHelper extends SQLiteOpenHelper {

	public AppSettingsDbHelper(Context context) {
		// Schema version 20; raising it needs a matching step in onUpgrade.
		super(context, "settings.db", null, 20);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL("create table app_settings (_id integer primary key autoincrement, package text unique not null, brightness real, brightness_auto real, brightness_auto_enabled integer, brightness_enabled integer, timeout integer, timeout_never integer, timeout_enabled integer, orientation integer, orientation_enabled integer, volume real, volume_enabled integer, data integer, data_enabled integer, wifi integer, wifi_enabled integer, bluetooth integer, bluetooth_enabled integer, locale text, locale_enabled integer, locale_alt integer, location integer, location_enabled integer);");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps run in a chain, so an old version 17 gets all three steps and version 19 only the
		// last.
		int version = oldVersion;
		
		try {
			if (version < 18) {
				db.execSQL("ALTER TABLE app_settings ADD COLUMN locale text;");
				db.execSQL("ALTER TABLE app_settings ADD COLUMN locale_enabled integer;");
				
				version = 18;
			}
			
			if (version < 19) {
				db.execSQL("ALTER TABLE app_settings ADD COLUMN locale_alt integer;");
				
				version = 19;
			}
			
			if (version < 20) {
				db.execSQL("ALTER TABLE app_settings ADD COLUMN location integer;");
				db.execSQL("ALTER TABLE app_settings ADD COLUMN location_enabled integer;");
			}
		} catch (Exception ex) {
			// Any failure drops the table and rebuilds it, which loses every saved row.
			db.execSQL("drop table if exists app_settings");
			onCreate(db);
		}
	}
}
