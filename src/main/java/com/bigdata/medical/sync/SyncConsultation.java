/*
 * Synchronises consultation notes between the local database and the server in both directions by
 * overriding the BaseSync hooks. The outgoing side selects rows whose data_flag is not 1 and posts
 * each one. The operation is chosen from data_flag, and a voice file is attached when cons_type is
 * 1. On a 200 Code the row is either marked synced or deleted locally. The incoming side pulls
 * notes for each patient id in SyncUtils, fetches missing voice files, applies deletions and
 * stores the rest as synced, and reports progress on m_pDialog when one is set.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.RecordVoice;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SyncConsultation extends BaseSync
{
    /**
     * Kept for GetData, which passes it to RecordVoice when saving downloaded voice files.
     */
    Context m_ctx = null;
    public SyncConsultation(Context mContext)
    {
        super();
        title = "会诊信息";
        table = "patientconsultation";
        m_ctx = mContext;
    }

    @Override
    void initialPostData()
    {
        // This table has no is_sync: data_flag holds the sync state.
        DataList = DD.get(ConsultationNote.class, new SelectInfo().selection("data_flag <> ?").selectionArgs("1"));
    }

    @Override
    boolean PostData(String table, Object data)
    {
        try
        {
            ConsultationNote temp = (ConsultationNote) data;
            // The sync time is set on the object before it is serialised, so the posted JSON
            // carries it; the later DD.update only writes data_flag.
            temp.setSync_time(Utils.formatLongDateTime(new Date()));
            // data_flag is cast to int for the switch: -1 gives delete, 2 gives edit, and any
            // other value, such as 0, stays add.
            String op = "add";
            switch ((int) temp.data_flag)
            {
                case -1:
                    op = "delete";
                    break;

                case 2:
                    op = "edit";
                    break;
            }
            String vFromData = "";
            if (temp.cons_type == 1)
            {
                // The voice file path is RecordVoice.VOICELOCATION with amr_file appended, and it
                // is sent together with the JSON body.
                File file = new File(RecordVoice.VOICELOCATION + temp.amr_file);
                vFromData = HttpRequest.SyncPost(table, op, new Gson().toJson(temp, ConsultationNote.class), file);
            }
            else
            {
                vFromData = HttpRequest.SyncPost(table, op, new Gson().toJson(temp, ConsultationNote.class));
            }
            // 解析后提交成功
            JSONObject jo = new JSONObject(vFromData);
            String code = jo.getString("Code");
            // Only Code 200 changes local data. A row posted as delete is removed, and any other
            // row gets data_flag 1, so initialPostData no longer selects it.
            if(code.equals("200"))
            {
                Log.e("e", "语音上传成功");
                if(temp.data_flag != -1)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("data_flag", 1);
                    DD.update(ConsultationNote.class, cv, "ckeyid=?", new String[]{temp.ckeyid + ""});
                }
                else
                {
                    DD.delete(ConsultationNote.class, new SelectInfo().selection("ckeyid= ?").selectionArgs(new String[]{temp.ckeyid+""}));
                }
                return true;
            }
            // A non-200 Code leaves data_flag untouched, so the row is picked up and posted again
            // on the next pass.
            Log.e("e", "语音上传失败");
        }
        catch (Exception e)
        {
            if(e!=null)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    boolean GetData(String table)
    {
        try
        {
            // Prepares a Looper only when this thread has none yet, because a second prepare on
            // the same thread throws.
            if (Looper.myLooper() == null)
                Looper.prepare();
            boolean result = false;
            // 病例id
            for (int i = 0; i < SyncUtils.patient_id.size(); i++)
            {
                String vFromData = HttpRequest.SyncGetMedicalCase(table, SyncUtils.patient_id.get(i));
                JSONObject jo = new JSONObject(vFromData);
                String code = jo.getString("Code");
                if(code.equals("200"))
                {
                    // Result is a JSON array string, parsed by Gson into a list of notes.
                    List<ConsultationNote> mList = new Gson().fromJson(jo.getString("Result").toString(), new TypeToken<List<ConsultationNote>>()
                    {
                    }.getType());
                    if(mList != null)
                    {
                        if(mList.size()>0)
                        {
                            // The dialog is reset for every patient, so its maximum covers only
                            // the current patient's notes.
                            if (m_pDialog != null)
                            {
                                m_pDialog.setMax(mList.size());
                                m_pDialog.setProgress(0);
                            }

                            // Only stored notes advance progress. For example, 5 notes with one
                            // delete set the maximum to 5, and progress ends at 4.
                            int mCount = 1;
                            for(int cc=0;cc<mList.size();cc++)
                            {
                                if(mList.get(cc).data_flag == -1)
                                {
                                    SyncDeleteData(ConsultationNote.class, mList.get(cc).ckeyid);
                                }
                                else
                                {
                                    // Notes that come from the server are saved with data_flag 1,
                                    // so the outgoing pass does not send them back.
                                    mList.get(cc).data_flag = 1;
                                    // Audio is downloaded only for cons_type above 0 when the file
                                    // is not already present. A null stream skips saving the
                                    // audio, but the note itself is still stored.
                                    if(mList.get(cc).cons_type > 0 && !RecordVoice.getInstance().IsExistNetworkAmr(mList.get(cc).amr_file))
                                    {
                                        InputStream is = HttpRequest.SyncGetAMR(mList.get(cc).amr_file);
                                        if(is != null)
                                        {
                                            RecordVoice.getInstance().getNetworkAmr(m_ctx, mList.get(cc).amr_file, is);
                                        }
                                    }
                                    SyncServerData(mList.get(cc), ConsultationNote.class, mList.get(cc).ckeyid);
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
            // Any exception, including a failed request for one patient, skips the remaining
            // patients and returns false.
            e.printStackTrace();
            return false;
        }
    }

}
