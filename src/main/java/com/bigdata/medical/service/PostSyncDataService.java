/*
 * Runs a background sync on each start of the service, but only while the device is online. The
 * inherited onStartCommand dispatches to onStart, which checks connectivity and then calls
 * SyncUtils with the flag false. Clients cannot bind, since onBind returns null. The inner
 * SyncTask loads PickUp rows with status 0 and hands a null result to onPostExecute.
 */
package com.bigdata.medical.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.bigdata.medical.db.PickUp;
import com.bigdata.medical.utils.SyncUtils;
import com.bigdata.medical.utils.Utils;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import java.util.ArrayList;
import java.util.List;

public class PostSyncDataService extends Service{

    public static final String ACTION = "com.bigdata.medical.service.PostSyncDataService";
    public static final int NOTIFICATIN_ID = 100;
    int startId;
    @Override
    public void onStart(Intent intent, int startId) {
        // Holds the start id of the latest request; earlier ids are replaced.
        this.startId = startId;
        if (Utils.isNetworkConnected(getBaseContext()))
        {
            Log.e("e", "Post Polling...");
            // False is the value that separates this service from GetSyncDataService, which passes
            // true to the same method; the log line marks this path as the post poll.
            new SyncUtils(getBaseContext()).SyncRunPostBackground(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returning the superclass result leaves dispatch to onStart, so the connectivity check
        // runs for every start command.
        return super.onStartCommand(intent, flags, startId);
    }

    class SyncTask extends AsyncTask<Integer, Integer, Integer> {
        List<PickUp> pick_up_List = new ArrayList<PickUp>();
        @Override
        protected Integer doInBackground(Integer... params) {
            pick_up_List= DD.get(PickUp.class,new SelectInfo().selection("status =0"));
            int m=pick_up_List.size();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
