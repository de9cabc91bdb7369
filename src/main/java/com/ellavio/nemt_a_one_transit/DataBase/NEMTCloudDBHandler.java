/*
 * Keeps a local SQLite copy of trip rows in one table and records each stage of a trip on it:
 * accept, arrive, pick up and drop. Each status method takes a cluster id. "0" or empty means a
 * lone trip updated by tdid. Any other value spreads the update over that cluster: all rows for
 * accept, rows with a matching pickup address for arrive and pickup, and rows with a matching drop
 * address for drop. Each stage writes the status plus its own mode and time columns, so the stages
 * keep each other's stamps. Rows with status 4 can be counted, and rows can be deleted by tdid or
 * by cluster.
 */
package com.ellavio.nemt_a_one_transit.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NEMTCloudDBHandler extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper; raising it makes onUpgrade run on existing installs, which here
	 * only re-attempts onCreate.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "nemt_cloud.db";
	public static final String TABLE_TRIP = "TABLETRIP";
	public static final String TABLE_Clockin_Clockout = "TABLEClockinClockout";
	public static final String KEY_ID = "id";
	public static final String KEY_trip_user = "trip_user";
	public static final String KEY_trip_clinic = "trip_clinic";
	public static final String KEY_trip_tel = "trip_tel";
	/**
	 * Declared UNIQUE in the table, so a tdid names at most one row; the non-cluster update and
	 * delete paths select by it.
	 */
	public static final String KEY_tdid = "tdid";
	public static final String KEY_Team = "Team";
	public static final String KEY_WaitTime = "WaitTime";
	public static final String KEY_Crew_team = "Crew_team";
	public static final String KEY_account_name = "account_name";
	public static final String KEY_passenger = "passenger";
	public static final String KEY_smsauthorization = "smsauthorization";
	public static final String KEY_journynumber = "journynumber";
	public static final String KEY_legid = "legid";
	public static final String KEY_base64string = "base64string";
	public static final String KEY_pickbase64string = "pickbase64string";
	public static final String KEY_drv_id = "drv_id";
	public static final String KEY_date = "date";
	public static final String KEY_pck_add = "pck_add";
	public static final String KEY_pck_time = "pck_time";
	public static final String KEY_pickStatus = "pickStatus";
	public static final String KEY_dropStatus = "dropStatus";
	public static final String KEY_trip_remarks = "trip_remarks";
	public static final String KEY_trip_miles = "trip_miles";
	public static final String KEY_startmilage = "startmilage";
	/**
	 * The column itself is named endtmilage, so SQL and ContentValues should go through this
	 * constant rather than a typed name.
	 */
	public static final String KEY_endmilage = "endtmilage";
	public static final String KEY_reqid = "reqid";
	public static final String KEY_pickup_instruction = "pickup_instruction";
	public static final String KEY_destination_instruction = "destination_instruction";
	public static final String KEY_d_phnum = "d_phnum";
	public static final String KEY_p_phnum = "p_phnum";
	public static final String KEY_picklocation = "picklocation";
	public static final String KEY_droplocation = "droplocation";
	public static final String KEY_drp_add = "drp_add";
	public static final String KEY_drp_time = "drp_time";
	public static final String KEY_type = "type";
	public static final String KEY_status = "status";
	public static final String KEY_acknowledge_status = "acknowledge_status";
	public static final String KEY_add_current = "add_current";
	public static final String KEY_v_pref = "v_pref";
	public static final String KEY_clinic_tel = "clinic_tel";
	public static final String KEY_pickup_tel = "pickup_tel";
	public static final String KEY_patient_weight = "patient_weight";
	public static final String KEY_stretcher = "stretcher";
	public static final String KEY_dstretcher = "dstretcher";
	public static final String KEY_bar_stretcher = "bar_stretcher";
	public static final String KEY_escort = "escort";
	public static final String KEY_wchair = "wchair";
	public static final String KEY_dwchair = "dwchair";
	public static final String KEY_oxygen = "oxygen";
	public static final String KEY_drp_add_withoutroom = "drp_add_withoutroom";
	public static final String KEY_wc = "wc";
	public static final String KEY_tripnumber = "tripnumber";
	public static final String KEY_pck_add_withoutroom = "pck_add_withoutroom";
	public static final String KEY_items = "items";
	public static final String KEY_cluster_id = "cluster_id";
	public static final String KEY_payment_mod = "payment_mod";
	public static final String KEY_precollectedamount = "precollectedamount";
	public static final String KEY_Tobecollectedamount = "Tobecollectedamount";
	public static final String KEY_billingtype = "billingtype";
	public static final String KEY_securedwc = "securedwc";
	public static final String KEY_patient_height = "patient_height";
	public static final String KEY_samecaller = "samecaller";
	public static final String KEY_callername = "callername";
	public static final String KEY_org_apptime = "org_apptime";
	public static final String KEY_account_lable = "account_lable";
	public static final String KEY_abrivation = "abrivation";
	public static final String KEY_location = "location";
	/**
	 * The only BOOLEAN column; apart from id, every other column is TEXT, so status, mileage and
	 * amounts are stored as strings.
	 */
	public static final String KEY_nextDayTrip  = "nextDayTrip";
	public static final String KEY_AccFStatus = "AccFStatus";
	public static final String KEY_ArrFStatus = "ArrFStatus";
	public static final String KEY_PickFStatus = "PickFStatus";
	public static final String KEY_DropFStatus = "DropFStatus";
	public static final String KEY_AccFStatusT = "AccFStatusT";
	public static final String KEY_ArrFStatusT = "ArrFStatusT";
	public static final String KEY_PickFStatusT = "PickFStatusT";
	public static final String KEY_DropFStatusT = "DropFStatusT";
	public static final String KEY_ALdrp_add = "ALdrp_add";
	public static final String KEY_ALpck_add = "ALpck_add";

	/**
	 * id is an INTEGER PRIMARY KEY, so SQLite fills it when an insert leaves it out, and inserting
	 * a second row with an existing tdid fails on the UNIQUE constraint.
	 */
	String CREATE_TRIP_TABLE = "CREATE TABLE " + TABLE_TRIP + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_trip_user + " TEXT," + KEY_trip_clinic + " TEXT," + KEY_trip_tel + " TEXT,"
			+ KEY_tdid + " TEXT UNIQUE," + KEY_drv_id + " TEXT," + KEY_date + " TEXT," + KEY_pck_add + " TEXT,"+ KEY_pck_time + " TEXT,"
			+ KEY_pickStatus + " TEXT,"+ KEY_dropStatus + " TEXT,"
			+ KEY_trip_remarks + " TEXT,"+ KEY_trip_miles + " TEXT,"+ KEY_startmilage + " TEXT,"+ KEY_endmilage + " TEXT,"
			+ KEY_reqid + " TEXT," + KEY_pickup_instruction + " TEXT," + KEY_destination_instruction + " TEXT,"
			+ KEY_d_phnum + " TEXT," + KEY_p_phnum + " TEXT," + KEY_picklocation + " TEXT," + KEY_droplocation + " TEXT,"
			+ KEY_drp_add + " TEXT," + KEY_drp_time + " TEXT," + KEY_wc + " TEXT,"
			+ KEY_type + " TEXT," + KEY_status + " TEXT,"+ KEY_acknowledge_status + " TEXT,"+ KEY_add_current + " TEXT,"+ KEY_v_pref + " TEXT,"
			+ KEY_clinic_tel + " TEXT," + KEY_pickup_tel + " TEXT," + KEY_patient_weight + " TEXT," + KEY_stretcher + " TEXT,"
			+ KEY_dstretcher + " TEXT," + KEY_bar_stretcher + " TEXT," + KEY_escort + " TEXT," + KEY_wchair + " TEXT," + KEY_dwchair + " TEXT,"
			+ KEY_oxygen + " TEXT," + KEY_pck_add_withoutroom + " TEXT," + KEY_drp_add_withoutroom + " TEXT," + KEY_tripnumber + " TEXT,"
			+ KEY_items + " TEXT," + KEY_payment_mod + " TEXT,"+ KEY_precollectedamount + " TEXT,"+ KEY_billingtype + " TEXT,"
			+ KEY_securedwc + " TEXT," + KEY_patient_height + " TEXT," + KEY_samecaller + " TEXT," + KEY_callername + " TEXT," + KEY_Team + " TEXT," + KEY_WaitTime + " TEXT," +KEY_Tobecollectedamount + " TEXT,"+ KEY_Crew_team + " TEXT," + KEY_account_name + " TEXT," + KEY_passenger + " TEXT,"
			+ KEY_smsauthorization + " TEXT," + KEY_journynumber + " TEXT," + KEY_account_lable + " TEXT," + KEY_org_apptime + " TEXT," + KEY_legid + " TEXT," + KEY_base64string + " TEXT,"
			+ KEY_pickbase64string + " TEXT," + KEY_abrivation + " TEXT," + KEY_location + " TEXT," + KEY_nextDayTrip  + " BOOLEAN," + KEY_AccFStatus + " TEXT,"
			+ KEY_ArrFStatus + " TEXT," + KEY_PickFStatus + " TEXT,"+ KEY_DropFStatus + " TEXT,"+ KEY_AccFStatusT + " TEXT,"+ KEY_ArrFStatusT + " TEXT,"
			+ KEY_PickFStatusT + " TEXT,"+ KEY_DropFStatusT + " TEXT,"+ KEY_ALdrp_add + " TEXT,"+ KEY_ALpck_add + " TEXT,"+ KEY_cluster_id + " TEXT" + ")";

	public NEMTCloudDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs the first time nemt_cloud.db is opened; a failing CREATE is logged and not thrown, so
	 * opening still succeeds.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TRIP_TABLE);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Re-runs onCreate. When the trip table already exists, the CREATE fails inside onCreate and
	 * is only logged, so existing rows and columns stay as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * Counts rows with status 4 by selecting them all and taking the cursor's row count, giving 0
	 * when none match. status is a TEXT column, so SQLite applies text affinity to the literal 4,
	 * and rows stored as "4" match.
	 */
	public int GetDBTripCount() {
		int count = 0;
		String countQuery = "SELECT * FROM " + TABLE_TRIP + " WHERE " + KEY_status +  " = 4 " ;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		cursor.moveToFirst();
		count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Removes the row with this tdid, at most one because of the UNIQUE constraint, then closes
	 * the database handle.
	 */
	public void DeleteDBTrip(String tdid) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TRIP, KEY_tdid + " = ?", new String[] { tdid });
		db.close();
	}

	/**
	 * Removes every row that shares this cluster id in one statement, then closes the handle.
	 */
	public void DeleteDBClusterTrip(String cluster_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_TRIP, KEY_cluster_id + " = ?", new String[] { cluster_id });
		db.close();
	}

    // to update drop status of a single trip or of the matching cluster drop trips
	public void UpdateDBTripDropStatus(String status,String tdid,String cluster_id,String dropAddress,String mode,String time,String endMileage, String pickAddress, String base64) {
		// cluster_id must be non-null, since equalsIgnoreCase is called on it. "0" or "" marks a
		// trip outside any cluster, which is updated by tdid alone. pickAddress is not used on
		// either path.
		if (cluster_id.equalsIgnoreCase("0") || cluster_id.equalsIgnoreCase("")){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String selection= KEY_tdid + " = ?";
			cv.put(KEY_status, status);
			cv.put(KEY_DropFStatus, mode);
			cv.put(KEY_DropFStatusT, time);
			cv.put(KEY_endmilage, endMileage);
			cv.put(KEY_base64string, base64);
			// A tdid with no row updates nothing and raises no error.
			db.update(TABLE_TRIP, cv, selection, new String[] { tdid });
		}else{
			// Collects every cluster row's drop address before any update, and closes the cursor
			// once it has read them.
			ArrayList<String> drp_addArrayList = new ArrayList();
			SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
			String whereClause = " WHERE "+KEY_cluster_id +" = ?" ;
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TRIP + whereClause, new String[] { cluster_id });

			try {
				if (cursor != null){
					while (cursor.moveToNext()) {
						String drp_add = cursor.getString(cursor.getColumnIndexOrThrow(KEY_drp_add));
						drp_addArrayList.add(drp_add);
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: cluster rows have drop addresses A, B and a, and dropAddress is A. The
			// case-insensitive Java check matches the first and third rows, and each match runs
			// the same UPDATE. SQLite's default = is case-sensitive, so only rows stored exactly
			// as A change. tdid is not used on this path.
			for (int i = 0; i < drp_addArrayList.size(); i++) {
				if (drp_addArrayList.get(i).equalsIgnoreCase(dropAddress)){
					SQLiteDatabase db = this.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put(KEY_status, status);
					cv.put(KEY_DropFStatus, mode);
					cv.put(KEY_DropFStatusT, time);
					cv.put(KEY_endmilage, endMileage);
					cv.put(KEY_base64string, base64);
					db.update(TABLE_TRIP, cv, KEY_cluster_id + "= ?"+" AND "+KEY_drp_add+" = ?", new String[] { cluster_id,dropAddress });
				}
			}
		}
	}

    // to update status of cluster pickup trip
	public void UpdateDBTripPickStatus(String status,String tdid,String cluster_id,String dropAddress,String miles,String mode,String time,String waittime, String pickingAddress, String base64) {
		// Same split as the drop update: a lone trip is updated by tdid, and a cluster by pickup
		// address. dropAddress is accepted but stored on neither path.
		if (cluster_id.equalsIgnoreCase("0") || cluster_id.equalsIgnoreCase("")) {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String selection = KEY_tdid + " = ?";
			cv.put(KEY_status, status);
			// Here, miles goes into startmilage, mode into PickFStatus, and time into
			// PickFStatusT. Callers must pass the arguments in this order.
			cv.put(KEY_startmilage, miles);
			cv.put(KEY_PickFStatus, mode);
			cv.put(KEY_PickFStatusT, time);
			cv.put(KEY_WaitTime, waittime);

			// The pickup image goes in pickbase64string and the drop image in base64string, so
			// neither stage overwrites the other's image.
			cv.put(KEY_pickbase64string, base64);
			db.update(TABLE_TRIP, cv, selection, new String[] { tdid });
		}else{

			// Reads each cluster row's pickup address first. Riders picked up at the same address
			// all get the stamp, while cluster rows at other addresses keep their earlier status.
			ArrayList<String> pck_addArrayList = new ArrayList();
			String whereClause = " WHERE "+KEY_cluster_id +" = ?" ;
			SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TRIP + whereClause, new String[] { cluster_id });
			try {
				if (cursor != null){
					while (cursor.moveToNext()) {
						String pck_add = cursor.getString(cursor.getColumnIndexOrThrow(KEY_pck_add));
						pck_addArrayList.add(pck_add);
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each Java match reruns one UPDATE keyed on the cluster and the exact pickingAddress.
			// So n rows at one address give n identical updates, ending the same as a single
			// update; tdid is ignored here.
			for (int i = 0; i < pck_addArrayList.size(); i++) {
				if (pck_addArrayList.get(i).equalsIgnoreCase(pickingAddress)){
					SQLiteDatabase db = this.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put(KEY_status, status);
					cv.put(KEY_startmilage, miles);
					cv.put(KEY_PickFStatus, mode);
					cv.put(KEY_PickFStatusT, time);
					cv.put(KEY_WaitTime, waittime);
					cv.put(KEY_pickbase64string, base64);
					db.update(TABLE_TRIP, cv, KEY_cluster_id + "= ?"+" AND "+KEY_pck_add+" = ?", new String[] { cluster_id,pickingAddress });
				}
			}
		}
	}

	/**
	 * Accepting a clustered trip updates every row in the cluster, whatever its addresses.
	 * dropLocation is not stored; mode and time go into the Acc columns.
	 */
	public void UpdateDBTripStatusAcc(String status,String t_id,String cluster_id,String dropLocation,String mode,String time) {
		// cluster_id must be non-null; a lone trip is updated by t_id only.
		if (cluster_id.equalsIgnoreCase("0") || cluster_id.equalsIgnoreCase("")){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String selection= KEY_tdid + " = ?";
			cv.put(KEY_status, status);
			cv.put(KEY_AccFStatus, mode);
			cv.put(KEY_AccFStatusT, time);
			db.update(TABLE_TRIP, cv, selection, new String[] { t_id });
		}else{
			String whereClause = " WHERE "+KEY_cluster_id +" = ?" ;
			SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
			// Reads each row's tdid from the open cursor and updates that row by tdid, so the
			// whole cluster ends with the same status, mode and time. An exception partway through
			// is logged, and rows already updated stay updated.
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TRIP + whereClause, new String[] { cluster_id });

			try {
				if (cursor != null){
					while (cursor.moveToNext()) {
						String tdid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_tdid));
						SQLiteDatabase db = this.getWritableDatabase();
						ContentValues cv = new ContentValues();
						String selection= KEY_tdid + " = ?";
						cv.put(KEY_status, status);
						cv.put(KEY_AccFStatus, mode);
						cv.put(KEY_AccFStatusT, time);
						db.update(TABLE_TRIP, cv, selection, new String[] { tdid });
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Arrival works like pickup. For a cluster, only rows whose pickup address matches
	 * pickingAddress get the new status. dropAddress is not stored.
	 */
	public void UpdateDBTripStatusArr(String status,String t_id,String cluster_id,String dropAddress,String mode,String time,String pickingAddress) {
		// cluster_id must be non-null; a lone trip is updated by t_id with ArrFStatus and
		// ArrFStatusT.
		if (cluster_id.equalsIgnoreCase("0") || cluster_id.equalsIgnoreCase("")){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues cv = new ContentValues();
			String selection= KEY_tdid + " = ?";
			cv.put(KEY_status, status);
			cv.put(KEY_ArrFStatus, mode);
			cv.put(KEY_ArrFStatusT, time);
			db.update(TABLE_TRIP, cv, selection, new String[] { t_id });
		}else{

			ArrayList<String> pck_addArrayList = new ArrayList();
			String whereClause = " WHERE "+KEY_cluster_id +" = ?" ;
			SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
			Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TRIP + whereClause, new String[] { cluster_id });
			try {
				if (cursor != null){
					while (cursor.moveToNext()) {
						String pck_add = cursor.getString(cursor.getColumnIndexOrThrow(KEY_pck_add));
						pck_addArrayList.add(pck_add);
					}
				}
				cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < pck_addArrayList.size(); i++) {
				// A case-insensitive Java match triggers an UPDATE on cluster_id and the exact
				// pickingAddress, just as in the pickup update.
				if (pck_addArrayList.get(i).equalsIgnoreCase(pickingAddress)){
					SQLiteDatabase db = this.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put(KEY_status, status);
					cv.put(KEY_ArrFStatus, mode);
					cv.put(KEY_ArrFStatusT, time);
					db.update(TABLE_TRIP, cv, KEY_cluster_id + "= ?"+" AND "+KEY_pck_add+" = ?", new String[] { cluster_id,pickingAddress });
				}
			}
		}
	}

	/**
	 * Stamps every row of the cluster with status, writing endTime into AccFStatus and distance
	 * into AccFStatusT; the time argument is not stored.
	 */
	private void getClusterIDAcc(String cluster_id,String time,String status,String endTime,String distance) {
		SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
		String whereClause = " WHERE "+KEY_cluster_id +" = "+cluster_id ;
		Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_TRIP + whereClause, null);
		try {
			if (cursor != null){
				while (cursor.moveToNext()){
					String tdid = cursor.getString(cursor.getColumnIndexOrThrow(KEY_tdid));
					SQLiteDatabase db = this.getWritableDatabase();
					ContentValues cv = new ContentValues();
					String selection= KEY_tdid + "="+tdid;
					cv.put(KEY_status, status);
					cv.put(KEY_AccFStatus, endTime);
					cv.put(KEY_AccFStatusT, distance);
					db.update(TABLE_TRIP, cv, selection, null);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
