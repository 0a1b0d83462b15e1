/*
 * Shows the current doctor's read messages in a list and acts on taps and long presses. On each
 * resume it fetches the first page of ten read messages from the server, keeps the parsed result
 * in a field and binds it to the ListView. A tap is handled by message type: a new-patient message
 * opens the patient from the local database or fetches, stores and then opens it through mHandler.
 * A long press opens a reusable confirm dialog. Confirming it runs a delete task whose reply
 * reaches mDeleteMessageHandler, which reloads the list on success.
 */
package com.bigdata.medical.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bigdata.medical.R;
import com.bigdata.medical.adapter.ActivityMessageYiDuAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.ConsultationNote;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalCourse;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.Patient_Introducer_Map;
import com.bigdata.medical.entity.ActivityMessageYiDuEntity;
import com.bigdata.medical.entity.ActivityMessageYiDuResultEntity;
import com.bigdata.medical.entity.PatientInfo;
import com.bigdata.medical.runnable.QueryPatientInfo;
import com.bigdata.medical.runnable.YiDuMessageDeleteRunnable;
import com.bigdata.medical.ui.DortorNewFriendActivity;
import com.bigdata.medical.ui.PatientDetailActivity;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.RollingDialogUtils;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ActivityMessageYiDu extends BaseFragment implements OnItemClickListener,OnItemLongClickListener{
	private ListView mListView;
	private ActivityMessageYiDuEntity mActivityMessageYiDuEntity;
	private List<ActivityMessageYiDuResultEntity> mActivityMessageYiDuReaultEntities = new ArrayList<ActivityMessageYiDuResultEntity>();
	private ActivityMessageYiDuAdapter mActivityMessageYiDuAdapter;
	public static String tag = "YiDu_tag";
	private String message_id;
	private Dialog mDeleteNewGroup;
	private Button mDeleteButtonCancel;
	private Button mDeleteButtonOk;
	private EditText mDeleteEditText;
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Replies can arrive after the fragment is detached; without an activity there is no
			// context for the dialog, toast or detail screen, so the reply is dropped.
			if(getActivity()==null)
				return;
			RollingDialogUtils.dismiss(getActivity());
			// A what of -1 is handled as a successful fetch with the JSON in obj; any other value
			// only shows the failure toast.
			if(msg.what == -1)
			{
				Log.e("message_id", message_id+"");
					Gson g=new Gson();
					// The reply is a JSON array of patients, but only its first element is used.
					List<PatientInfo> patient_info_list =g.fromJson(msg.obj.toString(), new TypeToken<List<PatientInfo>>() { }.getType());
					if(patient_info_list!=null && patient_info_list.size()>0)
					{
						PatientInfo patient_info = patient_info_list.get(0);

						if(patient_info!=null)
						{
							// key stays empty when the patient has no base info, and that later
							// stops the detail screen from opening.
							String key= "";
							if(patient_info.getBaseInfo()!=null)
							{
								// A missing ckeyid gets a fresh one before saving, so the stored
								// row has a key that the detail screen can open.
								if(patient_info.getBaseInfo().getCkeyid()==null)
								{
									key = Utils.CreateCKeyId();
									patient_info.getBaseInfo().setCkeyid(key);
								}
								else
									key = patient_info.getBaseInfo().getCkeyid();
								DD.saveSingle(patient_info.getBaseInfo());
							}


							// Each child record without a ckeyid gets a new one before it is
							// saved. An empty collection is simply skipped.
							if(patient_info.getMedicalCase().size()>0)
							{
								for(MedicalCase m:patient_info.getMedicalCase())
								{
									if(m.getCkeyid()==null)
										m.setCkeyid(Utils.CreateCKeyId());
									DD.saveSingle(m);
								}
							}
							if(patient_info.getConsultation().size()>0)
							{
								for(ConsultationNote c:patient_info.getConsultation())
								{
									if(c.getCkeyid()==null)
										c.setCkeyid(Utils.CreateCKeyId());
									DD.saveSingle(c);
								}
							}
							if(patient_info.getCT().size()>0)
							{
								for(CT c:patient_info.getCT())
								{
									if(c.getCkeyid()==null)
										c.setCkeyid(Utils.CreateCKeyId());
									DD.saveSingle(c);
								}
							}
							if(patient_info.getExpense().size()>0)
							{
								for(MedicalExpense c:patient_info.getExpense())
								{
									if(c.getCkeyid()==null)
										c.setCkeyid(Utils.CreateCKeyId());
									DD.saveSingle(c);
								}
							}
							// Introducer map entries are saved as received, with no ckeyid
							// assigned.
							if(patient_info.getIntroducerMap().size()>0)
							{
								for(Patient_Introducer_Map c:patient_info.getIntroducerMap())
								{
									DD.saveSingle(c);
								}
							}
							if(patient_info.getMedicalCourse().size()>0)
							{
								for(MedicalCourse c:patient_info.getMedicalCourse())
								{
									if(c.getCkeyid()==null)
										c.setCkeyid(Utils.CreateCKeyId());
									DD.saveSingle(c);
								}
							}
							// The detail screen opens with the ckeyid just saved, which is the
							// same value as key.
							if(!key.equals(""))
							{
								PatientDetailActivity.open(getActivity(), patient_info.getBaseInfo().ckeyid);
							}
						}
					} 
					else 
					{
						Toast.makeText(getActivity(), "获取患者失败!", Toast.LENGTH_SHORT).show();
					}
			}
			else
			{
				Toast.makeText(getActivity(), "获取患者失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// The list is reset before each reload; the download replaces it with the server result.
		mActivityMessageYiDuReaultEntities = new ArrayList<ActivityMessageYiDuResultEntity>();
		downYiDuList();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.activity_message_fragment_listview_yidu, null);
		mListView = (ListView) mView.findViewById(R.id.activity_message_listView_yidu);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		return mView;
	}
	
	
	
	public void downYiDuList()
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Requests page 1 with a page size of 10 for the logged-in doctor's read
					// messages.
					String uri = HttpRequest.hisURL+"DoctorMessageHandler.ashx?action=getReadedMsgByPage&doctor_id="+UserInfoCache.getInstance().getUser().getId()+"&pageIndex=1&pageSize=10";
					RequestParams mRequestParams = new RequestParams(uri);
					x.http().get(mRequestParams, new CommonCallback<String>() {
						
						@Override
						public void onSuccess(String result) {
							if(getActivity()==null)
								return;
							Gson mGson = new Gson();
							ActivityMessageYiDuEntity mActivityMessageYiDuEntity = mGson.fromJson(result, ActivityMessageYiDuEntity.class);
							// The parsed entity goes into the field because both click handlers
							// look up rows by position in its result list; the local variable
							// shadows that field.
							ActivityMessageYiDu.this.mActivityMessageYiDuEntity=mActivityMessageYiDuEntity;
							mActivityMessageYiDuReaultEntities = mActivityMessageYiDuEntity.getResult();
							// A new adapter is built on every load and set on the list, so the
							// view shows only the latest result.
							mActivityMessageYiDuAdapter = new ActivityMessageYiDuAdapter(mActivityMessageYiDuReaultEntities, getActivity());
							if(mActivityMessageYiDuAdapter==null)
							{
								mActivityMessageYiDuAdapter = new ActivityMessageYiDuAdapter(mActivityMessageYiDuReaultEntities, getActivity());
								mListView.setAdapter(mActivityMessageYiDuAdapter);
							}
							else
							{
								mListView.setAdapter(mActivityMessageYiDuAdapter);
							}
						}
						
						@Override
						public void onFinished() {
							
						}
						
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							if(getActivity()==null)
								return;
							// Failures only show a toast; the list keeps whatever it showed
							// before.
							Toast.makeText(getActivity(), "联网失败",Toast.LENGTH_LONG).show();
							
						}
						
						@Override
						public void onCancelled(CancelledException cex) {
							if(getActivity()==null)
								return;
							Toast.makeText(getActivity(), "联网失败",Toast.LENGTH_LONG).show();
							
						}
					});
				} catch (Exception e) {
					// Exceptions thrown while building or sending the request are printed and not
					// shown to the user.
					System.err.println(e);
				}
				
			}
		}).start();
		
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes the result list of the last download. message_id is kept for
		// the log in mHandler.
		ActivityMessageYiDuResultEntity mActivityMessageYiDuResultEntity = mActivityMessageYiDuEntity.getResult().get(position);
		 message_id = mActivityMessageYiDuResultEntity.getMessage_id();
			// Only the new-patient and new-friend types do anything. Both reserve-record types are
			// ignored.
			if(mActivityMessageYiDuResultEntity.getMessage_type().equals("AttainNewPatient"))
				{
					// Cleared first so the size check below reflects only this lookup.
					mPatient.clear();
					String sql = "select * from patient where  ckeyid=?";
					// For this message type the message id is the patient's ckeyid.
					Cursor cursor = DD.rawQuery(sql, new String[] { mActivityMessageYiDuResultEntity.getMessage_id() });

					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("patient_name"));
						mPatient.add(name);
					}
					cursor.close();
					Log.e("mPatient", ""+mPatient);
					// Patient already stored locally: open it directly, otherwise fetch it from the server
					if(mPatient.size()>0)
					{
						PatientDetailActivity.open(getActivity(), mActivityMessageYiDuResultEntity.getMessage_id());
						return;
					}
					// The loading dialog shown here is dismissed when QueryPatientInfo reports
					// back to mHandler.
					QueryPatientInfo mQueryPatientInfo = new QueryPatientInfo(mActivityMessageYiDuResultEntity.getMessage_id(), mHandler);
					new Thread(mQueryPatientInfo).start();
					RollingDialogUtils.show(getActivity());
					
				}
			else if(mActivityMessageYiDuResultEntity.getMessage_type().equals("AttainNewFriend"))
			{
				Intent mIntent = new Intent(getActivity(), DortorNewFriendActivity.class);
				getActivity().startActivity(mIntent);
			}
			else if(mActivityMessageYiDuResultEntity.getMessage_type().equals("InsertReserveRecord"))
			{
			}
			else if(mActivityMessageYiDuResultEntity.getMessage_type().equals("UpdateReserveRecord"))
			{
			}
	
	}
	/**
	 * Holds the patient names found by the local lookup; only whether the list is empty is used.
	 */
	private List<String> mPatient = new ArrayList<String>();
	private Handler mDeleteMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// -1 means the delete succeeded: the dialog closes and the list is cleared and
			// downloaded again. Any other code keeps the dialog open and shows a network error.
			switch (msg.what)
			{
			case -1:
				mDeleteNewGroup.cancel();
				mActivityMessageYiDuReaultEntities = new ArrayList<ActivityMessageYiDuResultEntity>();
				downYiDuList();
				break;
				default:
					if(getActivity()!=null)
						Toast.makeText(getActivity(), "网络异常，请稍候再试！", Toast.LENGTH_SHORT).show();
					break;	
			}
		}
	};
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Same position-to-row lookup as a tap. The row's keyId identifies the message to delete.
		ActivityMessageYiDuResultEntity mActivityMessageYiDuResultEntity = mActivityMessageYiDuEntity.getResult().get(position);
		keyId = mActivityMessageYiDuResultEntity.getKeyId();
		deleteMessage();
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
/**
 * Written on each long press and read when OK is pressed, so the delete targets the row pressed
 * last.
 */
private 		int keyId = 0;	
	public void deleteMessage()
	{
		// The dialog and its listeners are built once and reused. This works because the OK
		// listener reads the keyId field when it is clicked, not when it was created.
		if(mDeleteNewGroup==null)
		{
			mDeleteNewGroup = new Dialog(getActivity());
			View v = View.inflate(getActivity(), R.layout.dialog_yidu_message_delete, null);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mDeleteNewGroup.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDeleteNewGroup.setContentView(v);
			mDeleteButtonCancel = (Button) v.findViewById(R.id.new_group_cancel);
			mDeleteButtonOk = (Button) v.findViewById(R.id.new_group_ok);
			mDeleteButtonCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDeleteNewGroup.cancel();
					
				}
			});
			mDeleteButtonOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog stays open while the delete runs; mDeleteMessageHandler cancels
					// it only on success.
					YiDuMessageDeleteRunnable mYiDuMessageDeleteRunnable = new YiDuMessageDeleteRunnable(mDeleteMessageHandler, keyId);
					new Thread(mYiDuMessageDeleteRunnable).start();
				}
			});
		}
		mDeleteNewGroup.show();
	}
}
