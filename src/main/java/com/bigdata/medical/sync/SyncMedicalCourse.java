/*
 * Synchronises medical course records between the local database and the server, filling in the
 * BaseSync hooks. initialPostData picks rows whose data_flag is not 1. PostData sends each row as
 * JSON, with an operation derived from data_flag, and on a 200 Code either marks it synced or
 * deletes it locally. GetData fetches records for each patient id in SyncUtils, deletes those the
 * server flags -1, stores the rest as synced, and reports progress on m_pDialog when present.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;

import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SyncMedicalCourse extends BaseSync
{
    public SyncMedicalCourse()
    {
        super();
        title = "病程";
        table = "medicalcourse";
    }

    @Override
    void initialPostData()
    {
        // This table has no is_sync: data_flag holds the sync state.
        DataList = DD.get(MedicalCourse.class, new SelectInfo().selection("data_flag <> ?").selectionArgs("1"));
    }

    @Override
    boolean PostData(String table, Object data)
    {
        try
        {
            MedicalCourse temp = (MedicalCourse) data;
            // The timestamp goes into the posted JSON only; the success path writes data_flag
            // alone back to the table.
            temp.setSync_time(Utils.formatLongDateTime(new Date()));
            // data_flag -1 maps to delete, 2 to edit, and every other value, such as 0, to add.
            String op = "add";
            switch (temp.data_flag)
            {
                case -1:
                    op = "delete";
                    break;

                case 2:
                    op = "edit";
                    break;
            }
            String vFromData = "";
            // Only the JSON body is sent; no file is attached for this table.
            vFromData = HttpRequest.SyncPost(table, op, new Gson().toJson(temp, MedicalCourse.class));

            // 解析后提交成功
            JSONObject jo = new JSONObject(vFromData);
            String code = jo.getString("Code");
            // Code 200 deletes a row that was posted as delete, and otherwise marks the row
            // data_flag 1 so it drops out of the next initialPostData selection.
            if(code.equals("200"))
            {
                if(temp.data_flag != -1)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("data_flag", 1);
                    DD.update(MedicalCourse.class, cv, "ckeyid=?", new String[]{temp.ckeyid + ""});
                }
                else
                {
                    DD.delete(MedicalCourse.class, new SelectInfo().selection("ckeyid= ?").selectionArgs(new String[]{temp.ckeyid+""}));
                }
            }
        }
        catch (Exception e)
        {
            // A parse or request failure is only printed, and the row keeps its data_flag, so it
            // is posted again later.
            e.printStackTrace();
        }
        // The return value is true whether or not the server accepted the row.
        return true;
    }

    @Override
    boolean GetData(String table)
    {
        try
        {
            // 病例id
            if(SyncUtils.patient_id.size() == 0)
                return false;
            boolean result = false;
            // One request is made per patient id. result is true if any of them produced a
            // non-empty list.
            for (int i = 0; i < SyncUtils.patient_id.size(); i++)
            {
                String vFromData = HttpRequest.SyncGetMedicalCase(table, SyncUtils.patient_id.get(i));
                JSONObject jo = new JSONObject(vFromData);
                String code = jo.getString("Code");
                if(code.equals("200"))
                {
                    List<MedicalCourse> mList = new Gson().fromJson(jo.getString("Result").toString(), new TypeToken<List<MedicalCourse>>()
                    {
                    }.getType());
                    if(mList != null)
                    {
                        if(mList.size()>0)
                        {
                            // The dialog maximum is reset to each patient's list size, so progress
                            // restarts for every patient.
                            if (m_pDialog != null)
                            {
                                m_pDialog.setMax(mList.size());
                                m_pDialog.setProgress(0);
                            }

                            // Deleted records do not advance progress. For example, 3 records with
                            // one delete end at progress 2 of 3.
                            int mCount = 1;
                            for(int cc=0;cc<mList.size();cc++)
                            {
                                if(mList.get(cc).data_flag == -1)
                                {
                                    SyncDeleteData(MedicalCourse.class, mList.get(cc).ckeyid);
                                }
                                else
                                {
                                    // Marked as synced before saving, so downloaded rows are not
                                    // posted back to the server.
                                    mList.get(cc).data_flag = 1;
                                    SyncServerData(mList.get(cc), MedicalCourse.class, mList.get(cc).ckeyid);
                                    if (m_pDialog != null)
                                        m_pDialog.setProgress(mCount++);
                                }
                            }

                            result = true;
                        }
                    }
                }
            }
            return result;
        }
        catch (Exception e)
        {
            // An exception stops the loop, so the remaining patients are skipped and the method
            // returns false.
            e.printStackTrace();
        }
        return false;
    }
}
