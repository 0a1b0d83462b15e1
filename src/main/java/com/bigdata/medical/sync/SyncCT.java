/*
 * Syncs CT image records for the ctlib table. Uploads take rows from Laoye.getNeedSync, compress
 * each image file and post it with the record's JSON, choosing the action from is_sync. On a 200
 * reply the row is marked synced or deleted. Downloads walk the case ids in SyncUtils.case_id,
 * fetch each case's CT list, save each image locally and store the record with that local path
 * through SyncServerData.
 */
package com.bigdata.medical.sync;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bigdata.medical.db.CT;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 同步CT数据
 */
public class SyncCT extends BaseSync {
    /**
     * Needed by doNetworkPhoto to write downloaded images.
     */
    Context m_ctx;

    public SyncCT(Context context) {
        this.title = "CT";
        this.table = "ctlib";
        this.m_ctx = context;
    }


    @Override
    void initialPostData() {
        DataList = Laoye.getNeedSync(CT.class);

    }

    @Override
    boolean PostData(String table, Object obj) {
        try {
            CT temp = (CT) obj;
            // Stamped before serializing, so the sync time is part of the uploaded JSON.
            temp.setSync_time(Utils.formatLongDateTime(new Date()));

            String action = "add";
            // 0 or 1 map to add, 2 to edit and -1 to delete; any other value keeps add.
            switch ((int) temp.is_sync) {
                case 0:
                    action = "add";
                    break;
                case 1:
                    action = "add";
                    break;
                case 2:
                    action = "edit";
                    break;
                case -1:
                    action = "delete";
                    break;
            }
            String ct_path = temp.ct_path.replace("file://", "");
            Bitmap bitmap = PhotoUtils.compressImageFromFile(ct_path);
            // The compressed bitmap is written out and that file, at the path BitmapToFilepath
            // returns, is what gets uploaded.
            File ct_file = new File(PhotoUtils.BitmapToFilepath(bitmap, ct_path));
            String result = HttpRequest.SyncPostCT(table, action, new Gson().toJson(temp, CT.class), ct_file);
            JSONObject json = new JSONObject(result);
            // The reply's Code is compared as the string "200".
            if (json.getString("Code").equals("200")) {
                // A confirmed delete removes the local row; any other action sets is_sync to 1.
                if (temp.is_sync != -1) {
                    ContentValues cv = new ContentValues();
                    cv.put("is_sync", 1);
                    DD.update(CT.class, cv, "ckeyid=?", new String[]{temp.ckeyid + ""});
                } else {
                    DD.delete(CT.class, new SelectInfo()
                            .selection("ckeyid= ?")
                            .selectionArgs(new String[]{temp.ckeyid + ""}));
                }

                return true;
            }
        } catch (Exception e) {
            // Any exception, whether from files, network or JSON, returns false, and the local row
            // is left unchanged.
            e.printStackTrace();
        }

        return false;
    }

    @Override
    boolean GetData(String table) {

        try {
            // With no collected case ids, no request is made and false is returned.
            if (SyncUtils.case_id.size() == 0) {
                return false;
            }
            // Becomes true once any case returns a non-empty list.
            boolean synced = false;
            for (int j = 0; j < SyncUtils.case_id.size(); j++) {
                String result = HttpRequest.SyncGetMedicalDetail(table, SyncUtils.case_id.get(j));
                Log.e("计数", j + "");
                Log.e("value", SyncUtils.case_id.get(j));
                JSONObject json = new JSONObject(result);
                if (json.getString("Code").equals("200")) {
                    List<CT> mList = new Gson()
                            .fromJson(json.getString("Result").toString(),
                                    new TypeToken<List<CT>>() {
                                    }.getType());
                    if (mList != null && mList.size() > 0) {
                        int mCount = 1;
                        // The dialog is reset for each case, so its max is that case's CT count.
                        // With 3 CTs in one case and 2 in the next, the bar goes 0 to 3, then 0 to
                        // 2.
                        m_pDialog.setMax(mList.size());
                        m_pDialog.setProgress(0);
                        for (int i = 0; i < mList.size(); i++) {
                            // Marked 1, the same value PostData writes after a successful upload.
                            mList.get(i).is_sync = 1;
                            // The remote image name is the record's ckeyid, an underscore, then
                            // its ct_image.
                            String img = mList.get(i).ckeyid + "_" + mList.get(i).ct_image;
                            String mFile = null;
                            if (mList.get(i).ct_image
                                    .equals("1421313180099.jpg")) {
                                mFile=null;
                           }
                            // Errors while fetching, saving or recycling the bitmap are only
                            // logged, and the loop goes on to store the record.
                            try {
                                Bitmap mBitmap = PhotoUtils.getInstance()
                                        .getNetworkImage(img);
                                if (mBitmap == null) {
                                    mFile = null;
                                }
                                mFile = PhotoUtils.getInstance()
                                        .doNetworkPhoto(m_ctx, mBitmap, img);

                                if (!mBitmap.isRecycled()) {
                                    mBitmap.recycle();
                                    System.gc();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // ct_path is replaced only when a local file path came back; otherwise
                            // the server's value is stored.
                            if (mFile != null && !mFile.equals("")) {
                                mList.get(i).ct_path = Utils.getImageUriByFile(mFile);
                            }
                            SyncServerData(mList.get(i), CT.class, mList.get(i).ckeyid);
                            m_pDialog.setProgress(mCount++);
                        }
                        synced = true;
                    }
                }
            }
            return synced;
        } catch (JSONException e) {
            // A JSONException ends the whole loop with false, even when records from earlier cases
            // were already saved.
            e.printStackTrace();
        }

        return false;
    }
}
