/*
 * Searches the server for doctors by the typed name and sends friend requests to them. A search,
 * from the keyboard action or the search icon, runs getDoctor on a new thread; it parses the reply
 * into mDoctorList and posts to handler, which copies that list into mFilterDoctorList on the main
 * thread and redraws. Pressing add saves the doctor locally as pending, then sendAddDoctorMsg
 * posts the request on another thread and reports through addMsghandler. If the request fails,
 * fail deletes the local row again. Each row works out its status from the local database every
 * time it is drawn.
 */
package com.bigdata.medical.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.App;
import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.db.AddDoctorObject;
import com.bigdata.medical.db.Doctor;
import com.bigdata.medical.db.JsonSendMsg;
import com.bigdata.medical.db.Material;
import com.bigdata.medical.db.Result;
import com.bigdata.medical.utils.HttpRequest;
import com.bigdata.medical.utils.L;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.DefaultDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorSquareActivity extends BaseActivity {

	public static final String KEY_INTRODUCER = "introducer";

	ListView mDoctorListView;
	DoctorSquareAdapter mDoctorAdapter;
	EditText mFilterEdit;
	/**
	 * The last typed text, which getDoctor sends as the query; it is null before any typing.
	 */
	String mFilterName;
	ImageView search;

	/**
	 * Replaced wholesale by getDoctor on a background thread, and emptied by the clear button.
	 */
	List<Doctor> mDoctorList = new ArrayList<Doctor>();
	/**
	 * The adapter's source, changed only by update on the main thread.
	 */
	List<Doctor> mFilterDoctorList = new ArrayList<Doctor>();
	ImageView clear;

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		setContentViewWithActionBar(R.layout.activity_doctor_square);
		mTitleBar.setTitleText("医生广场");
		mTitleBar.setLeftBack();

		mFilterEdit = (EditText) findViewById(R.id.search_edit);
		search = (ImageView) findViewById(R.id.search);

		mDoctorListView = (ListView) findViewById(R.id.doctor_list_view);
		mDoctorAdapter = new DoctorSquareAdapter();
		mDoctorListView.setAdapter(mDoctorAdapter);

		clear = (ImageView) findViewById(R.id.clear);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onInitData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Does no filtering, since the server has already matched the name; it only copies the list.
	 */
	private void update() {
		mFilterDoctorList.clear();
		if (mDoctorList != null) {
			mFilterDoctorList.addAll(mDoctorList);
		}
	}

	@Override
	protected void onSetEvent() {

		mDoctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DoctorInfoActivity.open(mContext,
						mFilterDoctorList.get(position).doctor_id);
			}
		});

		mFilterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts the keyboard search action or a hardware Enter; event is null for plain
				// IME actions, hence the check.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

					// Offline, nothing happens and no message is shown. This update redraws with
					// the current mDoctorList, and the new results arrive later through handler.
					if (Utils.isNetworkConnected(DoctorSquareActivity.this)) {
						new Thread(getDoctor).start();
						update();
						mDoctorAdapter.notifyDataSetChanged();
					}
					return true;
				}
				return false;
			}
		});

		mFilterEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only records the text; no search runs until the action key or the icon is
				// pressed.
				mFilterName = s.toString();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkConnected(DoctorSquareActivity.this)) {
					new Thread(getDoctor).start();
					update();
					mDoctorAdapter.notifyDataSetChanged();
				}

			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText fires the watcher, so mFilterName becomes empty, and emptying
				// mDoctorList before update clears the visible rows.
				mFilterEdit.setText("");
				mDoctorList.clear();
				update();
				mDoctorAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * ********************************** 读取医生库 *******************************************
	 */

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what -1 means a non-empty list arrived and what 1 an empty one. Any other what is a
			// failure, shown with the server's text when there is one.
			switch (msg.what) {
			case -1:
			case 1:
				update();
				mDoctorAdapter.notifyDataSetChanged();
				break;

			default:
				if (msg.obj != null) {
					Toast.makeText(DoctorSquareActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DoctorSquareActivity.this,
							"获取医生列表失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * For a reply like {"Code":200,"Result":"[{...}]"}, the text replacement turns the quoted
	 * array into a real one so getString yields array text that Gson can parse; a non-200 Code
	 * sends what 0 with the Result text, and a null or empty reply or any exception sends what 0
	 * with no text.
	 */
	Runnable getDoctor = new Runnable() {
		@Override
		public void run() {
			try {
				String res = HttpRequest.QueryDoctor(mFilterName);

				if (res != null && !res.isEmpty()) {
					// The replacement is textual and applies to every quote-bracket pair anywhere
					// in the body.
					if (res.contains("\"[")) {
						res = res.replace("\"[", "[").replace("]\"", "]");
					}
					// 是json格式了。还要自己解析
					JSONObject jSONObject = new JSONObject(res);
					// Going through toString lets both a numeric 200 and a string "200" pass.
					if (jSONObject.get("Code").toString().equals("200")) {
						mDoctorList = new Gson()
								.fromJson(
										jSONObject.getString("Result")
												.toString(),
										new TypeToken<List<Doctor>>() {
										}.getType());
						// An empty result sends what 1, which clears the rows.
						if (mDoctorList != null && mDoctorList.size() > 0) {
							handler.sendMessage(handler
									.obtainMessage(-1));
						} else {
							handler.sendMessage(handler.obtainMessage(1));
						}
					} else {
						// 弹出返回错误信息
						handler.sendMessage(handler.obtainMessage(
								0, jSONObject
										.getString("Result").toString()));
					}

				} else {
					handler.sendMessage(handler
							.obtainMessage(0));
				}
			} catch (Exception e) {
				handler.sendMessage(handler
						.obtainMessage(0));
				e.printStackTrace();
			}
		}
	};

	/**
	 * 点击添加到数据库中
	 */
	View.OnClickListener addClick = new View.OnClickListener() {
		// Finds the row through the ViewHolder tagged on the button and its current position,
		// saves the doctor with is_open 0 (pending), and shows the pending state at once; a
		// non-positive save result reports a generic failure instead.
		@Override
		public void onClick(View v) {
			// 获取
			ViewHolder h = (ViewHolder) v.getTag();
			// 添加数据库
			Doctor receiver = (Doctor) mFilterDoctorList.get(h.position);
			receiver.user_id = UserInfoCache.getInstance().getUser().getId();
			receiver.is_open = 0;
			long r = DD.saveSingle(receiver);
			if (r > 0) {
				h.add.setVisibility(View.GONE);
				h.linear_status.setVisibility(View.VISIBLE);
				h.friend_wait.setVisibility(View.VISIBLE);
				// send
				AddDoctorObject obj = new AddDoctorObject();
				// The sender is the current user and the receiver is the chosen doctor.
				obj.setDoctor_id(UserInfoCache.getInstance().getUser().getId());
				obj.setReceiver_id(String.valueOf(receiver.doctor_id));
				obj.setNotification_type("1");
				obj.setNotification_content(UserInfoCache.getInstance()
						.getUser().getUsername() + "向你申请加为好友");
				obj.setCreation_time("");
				sendAddDoctorMsg sendMsg = new sendAddDoctorMsg();
				sendMsg.setObject(obj);
				new Thread(sendMsg).start();

			} else {
				addMsghandler.sendMessage(addMsghandler.obtainMessage(0));
			}

		}
	};

	/**
	 * send add doctor to server
	 * 
	 */
	public class sendAddDoctorMsg implements Runnable {
		private AddDoctorObject obj;

		public void setObject(AddDoctorObject obj) {
			this.obj = obj;
		}

		/**
		 * Undoes the local save by deleting the row for this doctor and the current user, so the
		 * redraw that addMsghandler triggers brings back the add button.
		 */
		private void fail(Object text) {
			DD.delete(Doctor.class, new SelectInfo().selection("doctor_id= ? and user_id= ?")
					.selectionArgs(new String[] { obj.getReceiver_id(),
							UserInfoCache.getInstance().getUser().getId() }));
			// Passing null text makes addMsghandler show its default failure message.
			addMsghandler.sendMessage(addMsghandler.obtainMessage(0, text));
		}

		@Override
		public void run() {
			// 发送服务器
			// 封装成josn数据
			if (obj != null) {
				String tempObj = new Gson().toJson(obj);
				JsonSendMsg msg = new JsonSendMsg(tempObj, "add", "0",
						UserInfoCache.getInstance().getUser().getAccessToken());
				String json = new Gson().toJson(msg);
			}

			try {
				// setObject must be called before the thread starts, because the request body is
				// obj serialized to JSON.
				String res = HttpRequest.AddDoctorFriend(new Gson().toJson(obj));
				if (res != null && !res.isEmpty()) {

					Result rs = new Gson().fromJson(res, Result.class);
					// A reply that isn't JSON, or a Result with no code, throws and ends in
					// fail(null).
					if (rs.getCode().contentEquals("200")) {
						addMsghandler.sendMessage(addMsghandler.obtainMessage(
								-1,
								rs.getResult()));
					} else {
						fail(rs.getResult());
					}

				} else {
					fail(null);
				}
			} catch (Exception e) {
				fail(null);
				e.printStackTrace();
			}

		}

	}

	/**
	 * 处理添加好友请求的结果
	 */
	Handler addMsghandler = new Handler() {
		// what -1 shows the server's message and redraws so rows reread their local state.
		// Anything else is shown as a failed add and also redraws the rows.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 添加成功
			case -1:
				Toast.makeText(DoctorSquareActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				mDoctorAdapter.notifyDataSetChanged();
				break;

			default:
				// 添加失败
				if (msg.obj != null) {
					Toast.makeText(DoctorSquareActivity.this,
							msg.obj.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(DoctorSquareActivity.this, "添加失败请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				mDoctorAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * Acts only on Material payloads and deletes them by ckeyid; the onResume here only calls
	 * super, so the list isn't reloaded.
	 */
	public void onEvent(DefaultDialog.DialogOkPressEvent event) {
		if (event.obj instanceof Material) {
			Material m = (Material) event.obj;
			int i = DD.delete(
					Material.class,
					new SelectInfo().selection("ckeyid= ?").selectionArgs(
							new String[] { m.ckeyid + "" }));
			App.resetMaterial();
			L.h("已删除：" + i);
			onResume();
		}
	}

	class ViewHolder {
		public LinearLayout content;
		public TextView name;
		public TextView title;
		public TextView hospital;
		public TextView site;
		public ImageButton add;
		public TextView friend_wait;// 等待通过
		public TextView friend_accept;// 已添加
		public TextView friend_reject;// 已拒绝
		public LinearLayout linear_status;
		/**
		 * Rewritten on every bind so addClick resolves the row currently shown, not the one the
		 * view was first built for.
		 */
		public int position;
	}

	class DoctorSquareAdapter extends BaseAdapter {

		public DoctorSquareAdapter() {
		}

		@Override
		public int getCount() {
			return mFilterDoctorList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(DoctorSquareActivity.this)
						.inflate(R.layout.item_doctor_square_adapter, null);
				ViewHolder h = new ViewHolder();
				h.name = (TextView) convertView.findViewById(R.id.doctor_name);
				h.title = (TextView) convertView.findViewById(R.id.doctor_title);
				h.hospital = (TextView) convertView
						.findViewById(R.id.doctor_hospital);
				h.site = (TextView) convertView.findViewById(R.id.doctor_site);
				h.add = (ImageButton) convertView
						.findViewById(R.id.btn_add_doctor);
				h.linear_status = (LinearLayout) convertView
						.findViewById(R.id.linear_status);
				h.content = (LinearLayout) convertView.findViewById(R.id.content);
				convertView.setTag(h);

				h.friend_wait = (TextView) convertView
						.findViewById(R.id.friend_wait);
				h.friend_accept = (TextView) convertView
						.findViewById(R.id.friend_accept);
				h.friend_reject = (TextView) convertView
						.findViewById(R.id.friend_reject);
				// Tagging the button with its holder lets the shared addClick listener find the
				// row's views and position.
				h.add.setTag(h);
			}
			ViewHolder h = (ViewHolder) convertView.getTag();
			// recycled rows must point at the row now shown
			h.content.setTag(Integer.valueOf(position));
			h.position = position;

			Doctor iInfo = mFilterDoctorList.get(position);

			// The status comes from the local row: none shows the add button, while is_open 0, 1
			// and 2 show waiting, accepted and rejected; any other value leaves the status area
			// visible but empty.
			Doctor doctor = Laoye.getDoctorById(iInfo.doctor_id);

			// Recycled rows keep their old visibility, so every state is reset before the status
			// is applied.
			h.add.setVisibility(View.VISIBLE);
			h.linear_status.setVisibility(View.GONE);
			h.friend_wait.setVisibility(View.GONE);
			h.friend_accept.setVisibility(View.GONE);
			h.friend_reject.setVisibility(View.GONE);

			if (doctor != null) {
				h.add.setVisibility(View.GONE);
				h.linear_status.setVisibility(View.VISIBLE);
				if (doctor.is_open == 0) {
					h.friend_wait.setVisibility(View.VISIBLE);
				} else if (doctor.is_open == 1) {
					h.friend_accept.setVisibility(View.VISIBLE);
				} else if (doctor.is_open == 2) {
					h.friend_reject.setVisibility(View.VISIBLE);
				}
			}

			h.name.setText(iInfo.doctor_name);
			h.title.setText(iInfo.doctor_degree);
			h.hospital.setText(iInfo.doctor_hospital);
			h.site.setText(iInfo.doctor_position);

			h.add.setOnClickListener(addClick);
			// Reads the position from the content tag set above, so a recycled row opens the
			// doctor it currently shows.
			h.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int i = (Integer) v.getTag();
					DoctorInfoActivity.open(mContext,
							mFilterDoctorList.get(i).doctor_id);
				}
			});

			convertView.setTag(R.id.tag_introducer, iInfo);

			return convertView;
		}
	}
}
