/*
 * Keeps payment transaction rows in the SQLite table transRecord. insertRecord writes one row
 * marked with uploadflag "1", getUnuploadedRecords reads back every row still carrying that flag,
 * and deleteRecord removes rows by transaction id. The constructor opens one writable database
 * that all three methods share. Each method closes it on its normal path, so an instance serves a
 * single such call and a new instance is needed for the next.
 */
package com.lanrevan.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.data.TransRecord;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

public class TransRecordDao {
   private static String tableName = "transRecord";
   private DbHelper dbHelper;
   private SQLiteDatabase database;
   private Context context;

   public TransRecordDao(Context context) {
      this.dbHelper = new DbHelper(context);
      this.database = this.dbHelper.getWritableDatabase();
      this.context = context;
   }

   public boolean insertRecord(String transactionId, String desc, String imsi, String timestamp, int payType) {
      ContentValues values = new ContentValues();
      values.put("transactionId", transactionId);
      values.put("desc", desc);
      values.put("productId", Client.getProductId());
      values.put("promotinId", Client.getPromotionId());
      values.put("imsi", imsi);
      values.put("imei", DeviceInfo.getImei(this.context));
      values.put("timestamp", timestamp);
      // The SDK version is stored as an integer here but read back with getString, which SQLite
      // converts, e.g. 100040000 becomes "100040000".
      values.put("sdkVersion", 100040000);
      values.put("romVersion", DeviceInfo.getRomVersion());
      values.put("payType", payType);
      // Each new row starts as not uploaded; getUnuploadedRecords selects on exactly this "1"
      // value.
      values.put("uploadflag", "1");
      // SQLiteDatabase.insert returns -1 on failure; that path returns false without closing the
      // database.
      if (this.database.insert(tableName, null, values) == -1L) {
         return false;
      } else {
         Logger2.info("create a trans");
         this.database.close();
         return true;
      }
   }

   public List<TransRecord> getUnuploadedRecords() {
      List<TransRecord> records = new ArrayList<>();
      Cursor cursor = this.database.query(tableName, null, "uploadflag=?", new String[]{"1"}, null, null, null);

      while(cursor.moveToNext()) {
         TransRecord record = new TransRecord();
         record.transactionId = cursor.getString(cursor.getColumnIndex("transactionId"));
         record.desc = cursor.getString(cursor.getColumnIndex("desc"));
         record.productId = cursor.getString(cursor.getColumnIndex("productId"));
         record.promotinId = cursor.getString(cursor.getColumnIndex("promotinId"));
         record.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
         record.imei = cursor.getString(cursor.getColumnIndex("imei"));
         record.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
         record.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
         record.payType = cursor.getString(cursor.getColumnIndex("payType"));
         record.uploadflag = cursor.getString(cursor.getColumnIndex("uploadflag"));
         record.romVersion = cursor.getInt(cursor.getColumnIndex("romVersion"));
         records.add(record);
      }

      cursor.close();
      this.database.close();
      // With no flagged rows the result is null rather than an empty list, so callers must check
      // for null.
      if(records.size() > 0) {
         return records;
      }

      return null;
   }

   public boolean deleteRecord(String transactionId) {
      int deleted = this.database.delete(tableName, "transactionId=?", new String[]{transactionId});
      this.database.close();
      // True when at least one row matched; several rows sharing the id are all removed and still
      // give true.
      return deleted != 0;
   }
}
