/*
 * Holds one row of the repair-material table. Each annotated static constant gives a column name:
 * @APK marks the key column and defaultValue sets a column default. Each public instance field of
 * the same name holds that column's value for one object. The four-argument constructor builds a
 * new material and fills its key and creation time. The empty constructor leaves every field at
 * its Java default for setters to fill, and onCreate runs on a given SQLiteDatabase.
 */
package com.bigdata.medical.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.annotation.AFIELD;
import com.veltatix.mydb.annotation.APK;
import com.veltatix.mydb.annotation.Table;
import com.veltatix.mydb.in.DD;

import java.io.Serializable;
import java.util.Date;

/**
 * 说明:修复材料表 material
 */
@Table(name="material")
public class Material implements Serializable{

	/**
	 * Fixed so that serialized Material objects still deserialize after edits that keep the fields
	 * compatible; changing it makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = -1827069798359249487L;
	/**
	 * Each constant's string matches its annotation's field or pkField value and the name of an
	 * instance field, so renaming one without the others leaves them out of step.
	 */
	@APK(pkField="ckeyid")
	public static final String C_ID="ckeyid";
	@AFIELD(field="doctor_id")
	public static final String C_DOCTORID="doctor_id";
	@AFIELD(field="mat_name")
	public static   String C_NAME= "mat_name";
	@AFIELD(defaultValue="0",field="mat_price")
	public static   String C_PRICE= "mat_price";
	@AFIELD(defaultValue="0",field="mat_type")
	public static   String C_TYPE= "mat_type";
	@AFIELD(field="creation_time")
	public static   String C_CREATE= "creation_time";
	@AFIELD(defaultValue="0",field="is_sync")
	public static final String C_SYNC = "is_sync";
	@AFIELD(field="sync_time")
	public static final String C_SYNC_TIME = "sync_time";
	
	public String ckeyid;
	
	public String mat_name;// 修复材料名称
	public double mat_price;// 材料单价
	public int mat_type;// 修复材料分类
	public String creation_time;// 创建时间
	public String doctor_id;
	public long is_sync;
	public String sync_time;
	
	public Material(){
		
	}
	
	/**
	 * Each call takes a fresh key from Utils.CreateCKeyId and stamps creation_time with the moment
	 * of construction via Utils.formatLongDateTime; is_sync stays 0 and sync_time stays null.
	 */
	public Material(String mat_name, double mat_price, int mat_type, String doctor_id) {
		super();
		this.mat_name = mat_name;
		this.mat_price = mat_price;
		this.mat_type = mat_type;
		this.doctor_id = doctor_id;
		this.ckeyid=Utils.CreateCKeyId();
		this.creation_time=Utils.formatLongDateTime(new Date());
	}

	public String getCkeyid() {
		return ckeyid;
	}

	public void setCkeyid(String ckeyid) {
		this.ckeyid = ckeyid;
	}

	public String getMat_name() {
		return mat_name;
	}

	public void setMat_name(String mat_name) {
		this.mat_name = mat_name;
	}

	public double getMat_price() {
		return mat_price;
	}

	public void setMat_price(double mat_price) {
		this.mat_price = mat_price;
	}

	public int getMat_type() {
		return mat_type;
	}

	public void setMat_type(int mat_type) {
		this.mat_type = mat_type;
	}

	public String getCreation_time() {
		return creation_time;
	}

	public void setCreation_time(String creation_time) {
		this.creation_time = creation_time;
	}

	public String getDoctor_id() {
		return doctor_id;
	}

	public void setDoctor_id(String doctor_id) {
		this.doctor_id = doctor_id;
	}

	public long getIs_sync() {
		return is_sync;
	}

	public void setIs_sync(long is_sync) {
		this.is_sync = is_sync;
	}

	public String getSync_time() {
		return sync_time;
	}

	public void setSync_time(String sync_time) {
		this.sync_time = sync_time;
	}

	/**
	 * Prints the key, name, price, type and creation time only; the doctor and sync fields are
	 * left out.
	 */
	@Override
	public String toString() {
		return "Material [ckeyid=" + ckeyid + ", mat_name=" + mat_name
				+ ", mat_price=" + mat_price + ", mat_type=" + mat_type
				+ ", creation_time=" + creation_time + "]";
	}

	/**
	 * Logs at info level, then executes the statement that DD.getCreatTableSQL returns for
	 * Material.class; an invalid statement makes execSQL throw SQLException.
	 */
	public static void onCreate(SQLiteDatabase db) {
		Log.i("hh", "material   -->创建了");
		db.execSQL(DD.getCreatTableSQL(Material.class));
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
	}

}
