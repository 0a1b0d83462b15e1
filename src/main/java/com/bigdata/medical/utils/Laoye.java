/*
 * Reads and writes the current doctor's rows through DD: introducers and their patient counts,
 * patients, cases, calendar events, materials, repair doctors, doctors and the last sync time.
 * Patients are linked to an introducer in two ways, by patient.introducer_id holding the
 * introducer's ckeyid or by a patient_introducer_map row holding its intr_id, and the count
 * queries accept either. TransferPatient moves a patient to another doctor and writes the map row
 * that isTransfered and the receiving doctor's introducer counts read. FrontDelete,
 * TransferPatient and getNeedSync share the is_sync column: writes mark rows with -1 or 2, and
 * getNeedSync collects every row not at 1.
 */
package com.bigdata.medical.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bigdata.medical.db.Calendar;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.Introducer;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.db.SyncTime;
import com.bigdata.medical.entity.DoctorInfo;
import com.bigdata.medical.entity.IntroducerInfo;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Per-doctor data helpers. Nearly every query is limited to the cached user's id. Rows with
 * is_sync = -1 are hidden because FrontDelete marks deletions that way.
 */
public class Laoye {

    /**
     * One entry per live introducer of the current doctor, with count set to its live patients.
     * The left join keeps introducers with no patients, and count(patient.ckeyid) gives 0 for
     * them. On an error the rows read so far are returned and the error is only logged.
     */
    public List<IntroducerInfo> getIntroducerInfo()
    {
        List<IntroducerInfo> data = new ArrayList<IntroducerInfo>();
        String uid =UserInfoCache.getInstance().getUser().getId();


        // The patient is_sync test sits in the ON clause, so a deleted patient simply fails to
        // match and the introducer row survives. Both ? take uid: the first is the map's
        // doctor_id, the second introducer.doctor_id. Example: introducer ckeyid 'a', intr_id '7',
        // patient P1 with a map row (uid, 7) and P2 with introducer_id 'a' gives pcount 2. A
        // patient linked both ways joins once through the OR and counts once.
        String sql="select introducer.*, count(patient.ckeyid) as pcount from introducer left join patient on ((patient.ckeyid in (select patient_id from patient_introducer_map where doctor_id=? and intr_id=introducer.intr_id)) or patient.introducer_id=introducer.ckeyid) and patient.is_sync <> -1 "+
                "where introducer.doctor_id = ? and introducer.is_sync <> -1 group by introducer.ckeyid order by pcount desc";
        try{
            Cursor cursor = DD.rawQuery(sql, new String[]{uid, uid});
            while (cursor.moveToNext()) {
                IntroducerInfo temp = new IntroducerInfo();
                String id = cursor.getString(cursor.getColumnIndex("ckeyid"));
                String name = cursor.getString(cursor.getColumnIndex("intr_name"));
                String number = cursor.getString(cursor.getColumnIndex("intr_phone"));
                int level = cursor.getInt(cursor.getColumnIndex("intr_level"));
                temp.id=id;
                temp.name=name;
                temp.number=number;
                temp.intr_id=cursor.getString(cursor.getColumnIndex("intr_id"));
                temp.level=level;
                temp.count=cursor.getInt(cursor.getColumnIndex("pcount"));

                data.add(temp);
            }
            // Collections.sort then orders by IntroducerInfo's own comparison. Because that sort
            // is stable, the SQL order by pcount survives only among entries that compare equal.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(data);
        }
        catch(Exception ex)
        {
            Log.e("ss",String.valueOf(ex.getMessage()));
        }


        return data;
    }


    /**
     * type 0: every introducer, as getIntroducerInfo(); type 1: only those that are doctors, i.e.
     * that carry a doctor's id in intr_id.
     */
    public List<IntroducerInfo> getIntroducerInfo(int type)
    {
        List<IntroducerInfo> data = getIntroducerInfo();
        // Filters the already sorted list in place, so the order is kept. Iterator.remove avoids a
        // ConcurrentModificationException.
        if (type == 1) {
            for (Iterator<IntroducerInfo> it = data.iterator(); it.hasNext();) {
                String intr_id = it.next().intr_id;
                if (TextUtils.isEmpty(intr_id) || intr_id.equals("0"))
                    it.remove();
            }
        }
        return data;
    }


    /**
     * Matches on intr_id, not ckeyid, and reads only the first row. When nothing matches, an empty
     * IntroducerInfo with default fields is returned, not null. Its count comes from
     * getIntroducerCount, a second query with the same two link rules as getIntroducerInfo.
     */
    public IntroducerInfo getIntroducerInfoById(long intr_id)
    {
        IntroducerInfo temp = new IntroducerInfo();
        String sql="select * from introducer where doctor_id = ? and intr_id="+intr_id+" and is_sync <> -1";
        try{
            Cursor cursor = DD.rawQuery(sql, new String[]{UserInfoCache.getInstance().getUser().getId()+""});
            if (cursor.moveToNext()) {

                String id = cursor.getString(cursor.getColumnIndex("ckeyid"));
                String name = cursor.getString(cursor.getColumnIndex("intr_name"));
                String number = cursor.getString(cursor.getColumnIndex("intr_phone"));
                int level = cursor.getInt(cursor.getColumnIndex("intr_level"));
                temp.id=id;
                temp.name=name;
                temp.number=number;
                temp.intr_id=cursor.getString(cursor.getColumnIndex("intr_id"));
                temp.level=level;
                temp.count=getIntroducerCount(temp);

            }
        }
        catch(Exception ex)
        {
            Log.e("ss",String.valueOf(ex.getMessage()));
        }

        return temp;
    }


    /**
     * Only the map rows are limited to this patient and the current doctor; the introducer table
     * is matched by intr_id alone. Returns the first row found, or a new empty Introducer when
     * there is none or the query fails.
     */
    public Introducer getIntroducerNameByPatient(Patient p)
    {
        Introducer temp = new Introducer();
        String sql="select * from introducer where intr_id in (select intr_id from patient_introducer_map where patient_id=? and doctor_id=? ) and is_sync <> -1 ";
        try{
            Cursor cursor = DD.rawQuery(sql, new String[]{p.ckeyid+"", UserInfoCache.getInstance().getUser().getId()+""});
            if (cursor.moveToNext()) {
                temp = DD.getEntityByCursor(cursor, Introducer.class);
            }
        }
        catch(Exception ex)
        {
            Log.e("ss",String.valueOf(ex.getMessage()));
        }


        return temp;
    }

    public long savaIntroducer(Introducer in)
    {
        return DD.saveSingle(in);
    }

    /**
     * Live introducers of the current doctor, ascending by intr_level.
     */
    public List<Introducer> getAllIntroducer()
    {
        return DD.get(Introducer.class, new SelectInfo().selection("doctor_id" + " = ? "+" and is_sync <> -1").selectionArgs(UserInfoCache.getInstance().getUser().getId()+"").orderBy("intr_level"));
    }

    /**
     * Counts the same patients as pcount in getIntroducerInfo: map rows for this doctor and
     * intr.intr_id, or introducer_id equal to intr.id. It counts by stepping through the cursor
     * and returns 0 when nothing matches or the query fails.
     */
    public int getIntroducerCount(IntroducerInfo intr)
    {
        int count=0;

        String sql = "select * from patient where ((ckeyid in (select patient_id from patient_introducer_map where doctor_id=? and intr_id=?)) or introducer_id=?) and is_sync <> -1 ";

        try{
            Cursor c = DD.rawQuery(sql, new String[]{UserInfoCache.getInstance().getUser().getId()+"", intr.intr_id+"", intr.id+""});
            while (c.moveToNext()) {
                count++;
            }

            c.close();
        }
        catch(Exception ex)
        {
            Log.e("sss",String.valueOf(ex.getMessage()));
        }


        return  count;
    }


    /**
     * Follows only the introducer_id link, not the map, and does not limit by doctor.
     */
    public List<Patient> getPatientByIntrodeucr(String introducerID)
    {
        List<Patient> data = DD.get(Patient.class, new SelectInfo().selection("introducer_id" + " = ? "+" and is_sync <> -1").selectionArgs(introducerID + ""));
        return data;
    }


    /**
     * The patient's course entries, oldest first, without those deleted locally (data_flag -1).
     */
    public List<MedicalCourse> getCaseCalendar1(String patientId)
    {
        return DD.get(MedicalCourse.class, new SelectInfo().selection("patient_id = ? and data_flag <> -1").selectionArgs(patientId).orderBy("creation_time"));
    }

    /**
     * Cases must match both the patient and the current doctor. They are listed newest first,
     * unlike getCaseCalendar1.
     */
    public static List<MedicalCase> getAllMedicalCaseByPatient(Patient p)
    {
        return DD.get(MedicalCase.class, new SelectInfo().selection(MedicalCase.C_PAT_ID + " = ?  AND "+"doctor_id"+"=? "+" AND "+"is_sync"+"<>-1 ").selectionArgs(p.ckeyid, UserInfoCache.getInstance().getUser().getId()+"").orderBy("creation_time"+" desc"));
    }

    /**
     * Only a non-empty name, a non-empty phone and a level from 1 to 5 are written; other fields
     * keep their stored values. Example: updateIntroducer(5, "", "123", 9) changes only
     * intr_phone. The row is matched by ckeyid alone, and is_sync is left as it is.
     */
    public int updateIntroducer(long introducerID,String name,String phone,int level)
    {
        ContentValues cv = new ContentValues();
        if(!TextUtils.isEmpty(name))
            cv.put("intr_name", name);
        if(!TextUtils.isEmpty(phone))
            cv.put("intr_phone", phone);
        if(level>0 && level <=5)
            cv.put("intr_level",level);

        return DD.update(Introducer.class, cv, "ckeyid=?", new String[]{introducerID+""});
    }


    public static long savaMaterial(Material m)
    {
        return DD.saveSingle(m);
    }

    public static List<Material> getAllMaterial()
    {

        return DD.get(Material.class, new SelectInfo().selection("doctor_id" + " = ? "+" and is_sync <> -1").selectionArgs(UserInfoCache.getInstance().getUser().getId()+""));
    }

    public static List<RepairDoctor> getAllRepairDoctor()
    {

        return DD.get(RepairDoctor.class, new SelectInfo().selection("doctor_id" + " = ? "+" and is_sync <> -1").selectionArgs(UserInfoCache.getInstance().getUser().getId()+""));
    }


    /**
     * Doctors whose user_id is the current user and whose is_open is 1. There is no is_sync
     * filter.
     */
    public static List<Doctor> getAllDoctor()
    {

        return DD.get(Doctor.class, new SelectInfo().selection("user_id" + " = ? AND is_open=1 ").selectionArgs(UserInfoCache.getInstance().getUser().getId()+""));
    }


    /**
     * The first match or null. is_open is not checked here, so closed doctors are found too.
     */
    public static Doctor getDoctorById(long doctor_id)
    {
        List<Doctor> list =  DD.get(Doctor.class, new SelectInfo().selection("doctor_id"+ " = ? and user_id = ? ").selectionArgs(doctor_id+"",UserInfoCache.getInstance().getUser().getId()));

        if(list != null && list.size() > 0)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * The doctor's own profile row (user_id ''), or null.
     */
    public static Doctor getCurrentDoctorById(long doctor_id)
    {
        List<Doctor> list = DD.get(Doctor.class, new SelectInfo().selection("doctor_id = ? AND user_id=''").selectionArgs(doctor_id + ""));
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Wraps each doctor from getAllDoctor, keeping its order.
     */
    public static List<DoctorInfo> getDoctorInfo()
    {
        List<DoctorInfo> data = new ArrayList<DoctorInfo>();
        for (Doctor d : getAllDoctor())
            data.add(new DoctorInfo(d));
        return data;
    }

    /**
     * Matches ckeyid and the current doctor, with no is_sync filter, so deleted rows can be
     * returned.
     */
    public static RepairDoctor getRepairDoctorByrepairId(String repairdoctor_id)
    {
        List<RepairDoctor> list =  DD.get(RepairDoctor.class, new SelectInfo().selection( "ckeyid"+ " = ? and doctor_id = ? ").selectionArgs(repairdoctor_id+"",UserInfoCache.getInstance().getUser().getId()));

        if(list != null && list.size() > 0)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Counts the current doctor's live patients joined to cases whose repair_doctor is this id.
     * The WHERE test on i.ckeyid drops unmatched rows, so the left joins act as inner joins. Rows
     * are counted per case, so a patient with two such cases adds 2. Returns 0 when no row comes
     * back or the query fails.
     */
    public static int getCountByRepairDoctor(String repairdoctor_id)
    {
        int count=0;
        String sql = "select count(a.ckeyid) as pcount from patient a left join medical_case b on a.[ckeyid]=b.[patient_id] left join repairdoctor i on b.[repair_doctor]=i.[ckeyid]"+
                "where i.[ckeyid]=? and "+" a.[doctor_id]=? "+"and a.is_sync<>-1 "+"group by i.doctor_name";

        try{

            Cursor c = DD.rawQuery(sql, new String[]{repairdoctor_id+"", UserInfoCache.getInstance().getUser().getId()+""});
            if (c.moveToNext()) {

                count= c.getInt(c.getColumnIndex("pcount"));
            }
            else
            {
                c.close();
            }
        }
        catch(Exception ex)
        {
            Log.e("sss",String.valueOf(ex.getMessage()));
        }

        return  count;
    }


    /**
     * The first match or null; deleted patients are included.
     */
    public static Patient getPatientByid(String id)
    {
        List<Patient> list =  DD.get(Patient.class, new SelectInfo().selection("ckeyid"+ " = ? and doctor_id = ? ").selectionArgs(id+"",UserInfoCache.getInstance().getUser().getId()));

        if(list != null && list.size() > 0)
        {
            return list.get(0);
        }
        else
        {
            return null;
        }
    }


    /**
     * Events of userId whose start falls on the same day as date, sorted by time of day. The day
     * is formatted with SimpleDateFormat's default time zone, and the ORDER BY travels inside the
     * selection text.
     */
    public static List<Calendar> getCalendar(String userId, Date date){
        SelectInfo select = new SelectInfo();
        select.selection(Calendar.C_DOC_ID+" = ? AND date("+Calendar.C_START+") = date('"+new SimpleDateFormat("yyyy-MM-dd").format(date)+"') and is_sync <> -1 order by  time("+Calendar.C_START+")");

        select.selectionArgs(userId+"");

        return DD.get(Calendar.class, select);
    }

    /**
     * date is "yyyy-MM-dd".
     */
    public static List<Calendar> getCalendar(String userId, String date){
        return getCalendar(userId, Utils.getDateByString(date));
    }

    /**
     * A substring LIKE on the start text for year and month; the result is not sorted.
     */
    public static List<Calendar> getCalendarByMonth(String userId,Date date){
        SelectInfo select = new SelectInfo();
        select.selection(Calendar.C_DOC_ID+" = ? AND "+Calendar.C_START+" like '%"+new SimpleDateFormat("yyyy-MM").format(date)+"%'  and is_sync <> -1");
        select.selectionArgs(userId+"");

        return DD.get(Calendar.class, select);
    }

    /**
     * Events not yet reminded (reminded = 0) whose start lies in the same minute as date. Seconds
     * are cut on both sides, so any second within that minute matches.
     */
    public static List<Calendar> getCurrentCalendar(String userId, Date date){
        SelectInfo select = new SelectInfo();
        select.selection(Calendar.C_DOC_ID+" = ? AND "+Calendar.C_Reminded+"=0 AND strftime('%Y-%m-%d %H:%M',"+Calendar.C_START+") = strftime('%Y-%m-%d %H:%M','"+new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date)+"')  and is_sync <> -1");
        select.selectionArgs(userId+"");
        return DD.get(Calendar.class, select);
    }

    /**
     * No user or is_sync filter, so rows deleted through FrontDelete are returned too.
     */
    public static List<Calendar> getCalendar(String id){
        SelectInfo select = new SelectInfo();
        select.selection("ckeyid = ? ");
        select.selectionArgs(id+"");
        return DD.get(Calendar.class, select);
    }


    /**
     * Setting reminded to 0 makes the event eligible for getCurrentCalendar again; any other value
     * keeps it out.
     */
    public static int switchCalendar(String calendarID,long reminded){
        ContentValues cv = new ContentValues();
        cv.put(Calendar.C_Reminded, reminded);

        return DD.update(Calendar.class, cv, "ckeyid=?", new String[]{calendarID+""});
    }

    /**
     * Every row whose is_sync is not 1. This includes -1 rows from FrontDelete and 2 rows from
     * TransferPatient. Not limited to the current doctor.
     */
    public static List<?> getNeedSync(Class<?> clazz){
        SelectInfo select = new SelectInfo();
        select.selection(" is_sync <> 1 ");

        return (List<?>) DD.get(clazz, select);
    }

    /**
     * The row stays in the table with is_sync -1, so reads that filter on is_sync hide it while
     * getNeedSync still returns it.
     */
    public static void FrontDelete(Class<?> clazz,String ckeyid){
        ContentValues cv = new ContentValues();
        cv.put("is_sync", -1);

        DD.update(clazz, cv, "ckeyid = ?", new String[]{ckeyid+""});
    }

    /**
     * where must contain exactly one ?, which takes id.
     */
    public static void FrontDelete(Class<?> clazz,String where,String id){
        ContentValues cv = new ContentValues();
        cv.put("is_sync", -1);

        DD.update(clazz, cv, where, new String[]{id+""});
    }

    /**
     * Inserts entity only when no row of clazz has ckeyid id. An existing row is left unchanged,
     * not updated.
     */
    public static void MedicalDetailEditSave(Class<?> clazz,Object entity,String id){
        SelectInfo select = new SelectInfo();
        select.selection("ckeyid = ? ");
        select.selectionArgs(id+"");
        List<?> list =  DD.get(clazz, select);
        if(list == null || list.size() <= 0)
            DD.saveSingle(entity);
    }


    /**
     * Updates the current doctor's sync_time to now, or inserts a first row when none exists. If
     * several rows share the doctor_id, the update sets them all.
     */
    public static void UpdateSyncTime() {
        SelectInfo select = new SelectInfo();
        select.selection("doctor_id"+" = ?");

        select.selectionArgs(UserInfoCache.getInstance().getUser().getId()+"");
        List<SyncTime> list =  DD.get(SyncTime.class, select);
        if(list!=null && list.size()>0){
            SyncTime temp = list.get(0);
            ContentValues cv = new ContentValues();
            cv.put("sync_time", Utils.formatLongDateTime(new Date()));
            DD.update(SyncTime.class, cv, "doctor_id"+" = ? ", new String[]{temp.doctor_id+""});
        }
        else{
            SyncTime temp = new SyncTime();
            temp.setDoctor_id(Long.parseLong(UserInfoCache.getInstance().getUser().getId()));
            temp.setSync_time(Utils.formatLongDateTime(new Date()));
            DD.saveSingle(temp);
        }
    }

    /**
     * Returns the stored sync_time of the first row, or a fixed default timestamp string when this
     * doctor has none.
     */
    public static String GetSyncTime() {
        SelectInfo select = new SelectInfo();
        select.selection("doctor_id"+" = ? ");

        select.selectionArgs(UserInfoCache.getInstance().getUser().getId()+"");
        List<SyncTime> list =  DD.get(SyncTime.class, select);
        if(list!=null && list.size()>0){
            SyncTime temp = list.get(0);
            return temp.getSync_time();
        }
        else{
            return "2010-01-01 00:00:00";
        }
    }

    /**
     * True when a map row has this patient with the current user as intr_id, which is exactly the
     * row TransferPatient writes.
     */
    public static boolean isTransfered(Patient p) {
        SelectInfo select = new SelectInfo();
        select.selection("patient_id = ? and intr_id = ?");

        select.selectionArgs(p.ckeyid+"",UserInfoCache.getInstance().getUser().getId());
        List<Patient_Introducer_Map> list =  DD.get(Patient_Introducer_Map.class, select);
        return list!=null && list.size()>0;
    }

    /**
     * The patient update runs before the map insert, so if the insert fails the patient has
     * already moved. is_sync changes only from 1 to 2, which makes getNeedSync pick the patient
     * up; values 0 and -1 stay as they are. Long.parseLong throws NumberFormatException if the
     * user id is not numeric.
     */
    public static void TransferPatient(Patient p,long doctorid) {
        ContentValues cv = new ContentValues();
        cv.put("doctor_id", doctorid);
        cv.put("introducer_id", UserInfoCache.getInstance().getUser().getId());
        if(p.is_sync == 1)
            cv.put("is_sync", 2);
        DD.update(Patient.class,cv , "ckeyid= ?", new String[]{p.ckeyid+""});

        // doctor_id is the receiving doctor, so that doctor's introducer with intr_id equal to the
        // sender's id counts this patient in getIntroducerInfo.
        Patient_Introducer_Map map = new Patient_Introducer_Map();
        map.setDoctor_id(doctorid);
        map.setIntr_id(Long.parseLong(UserInfoCache.getInstance().getUser().getId()));
        map.setIntr_time(Utils.formatLongDateTime(new Date()));
        map.setPatient_id(p.ckeyid);
        DD.saveSingle(map);



    }
}
