/*
 * Activity that creates a new medical case for a patient or edits an existing one, chosen by the
 * TYPE extra that the static newCase and edit launchers set. onInitView binds the views,
 * onInitData loads the patient or case and builds the image strip, the two child fragments and the
 * repair-doctor spinner, and onSetEvent wires the clicks. Photos, dates and picker choices arrive
 * through onActivityResult and EventBus events, which update the time fields and the CT list. The
 * title bar's right button writes the case, its images, records and expenses to the DD database,
 * refreshes the patient's status and closes the screen.
 */
package com.bigdata.medical.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bigdata.medical.BaseActivity;
import com.bigdata.medical.R;
import com.bigdata.medical.adapter.CTAdapter;
import com.bigdata.medical.db.CT;
import com.bigdata.medical.db.MedicalCase;
import com.bigdata.medical.db.MedicalExpense;
import com.bigdata.medical.db.MedicalRecord;
import com.bigdata.medical.db.Patient;
import com.bigdata.medical.db.RepairDoctor;
import com.bigdata.medical.entity.PicPick;
import com.bigdata.medical.fragment.MedicalMaterialFragment;
import com.bigdata.medical.fragment.MedicalRecordFragment;
import com.bigdata.medical.utils.E;
import com.bigdata.medical.utils.Laoye;
import com.bigdata.medical.utils.PhotoUtils;
import com.bigdata.medical.utils.T;
import com.bigdata.medical.utils.UserInfoCache;
import com.bigdata.medical.utils.Utils;
import com.bigdata.medical.widget.SheetDialog;
import com.bigdata.medical.widget.TimeDialog;
import com.bigdata.medical.widget.horizontallistView.HorizontalListView;
import com.veltatix.mydb.in.DD;
import com.veltatix.mydb.model.SelectInfo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 新建病历
 */
@SuppressLint("SimpleDateFormat")
public class NewMedicalCase extends BaseActivity {

    ///数据库保存的时候用
    private String plantTime;
    /**
     * Filled either from the calendar screen's "return" extra (request code 1) or from a
     * FLAG_SET_RESERVE_TIME event; an empty string or a value containing "1900" counts as unset
     * when shown.
     */
    private String reserveTime;
    private String repairTime;
    private String caseName;

    /**
     * Intent extra keys: M_C carries the MedicalCase in edit mode and PAT carries the Patient in
     * new mode, both read back with getSerializableExtra.
     */
    public static final String M_C = "m_c";

    public static final String TYPE = "type";//因为这个界面可能编辑和新建用的同一个界面，需要参数
    public static final String PAT = "p_a_t";
    /**
     * onInitData treats a missing TYPE extra as TYPE_NEW and throws on any value other than these
     * two.
     */
    public static final int TYPE_NEW = 2321;
    public static final int TYPE_EDIT = 2322;
    /**
     * Stays -1 until onInitData copies the launch type; the save button and addUri branch on it.
     */
    private int mType = -1;


    /**
     * Request codes that onActivityResult matches for camera and gallery results.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * Passed to PhotoUtils.onHandAlbum and returned as the flag of the BackResultEvent or
     * ErrorEvent for the picked album image.
     */
    private static final int BACK_FLAG_ALBUM = 0x900;

    /**
     * Passed to TimeDialog as its flag; the chosen Date comes back in a BackResultEvent carrying
     * the same flag.
     */
    private static final int FLAG_SET_PLANT_TIME = 0x901;
    private static final int FLAG_SET_RESERVE_TIME = 0x902;
    private static final int FLAG_SET_REPAIR_TIME = 0x903;


    private Patient patient;
    /**
     * Set only in edit mode; in new mode the case is created locally in saveMedicalCase. patient
     * is set in new mode, and in edit mode only once the reserve-time field is tapped.
     */
    private MedicalCase mc;


    private CTAdapter ctAdapter;
    private HorizontalListView hListCt;
    private List<CT> caseCT = null;//当前的CT图片的list

    private EditText text_case_name;//病历名称
    private TextView textFirstPlantTime;
    private TextView textNextReserveTime;
    private TextView text_repair_time;
    private Spinner spinnerRepairdoctor;//手术医生

    private ImageButton imagebtnDeletePlant;
    private ImageButton imagebtnDeleteReserve;
    private ImageButton imagebtnDeleteRepair;

    private ScrollView scroll_view;

    /**
     * Holds a blank placeholder doctor at index 0 ahead of the stored doctors, so the spinner can
     * show no doctor chosen.
     */
    private List<RepairDoctor> repairDoctors;

    /**
     * Set only by saveMedicalCase, from the spinner's selected doctor.
     */
    private String repairDocID;

    private MedicalRecordFragment recordFragment;
    private MedicalMaterialFragment materialFragment;

    /**
     * Always kept at index 0 of caseCT while the screen is open, so real images start at index 1.
     */
    private CT addTemp;//增加图片的快捷键

    /**
     * 启动病历编辑页面
     *
     * @param context
     * @param mc
     */
    public static void edit(Context context, MedicalCase mc) {
        // Opens this screen in edit mode; the MedicalCase is passed as a Serializable extra.
        Intent i = new Intent(context, NewMedicalCase.class);
        i.putExtra(TYPE, TYPE_EDIT);
        i.putExtra(M_C, mc);
        context.startActivity(i);
    }


    /**
     * 新建病历，一般是在某一个病人的详情界面
     *
     * @param p 当前病人
     */
    public static void newCase(Context context, Patient p) {
        // Opens this screen in new mode for patient p, passed as a Serializable extra.
        Intent i = new Intent(context, NewMedicalCase.class);
        i.putExtra(TYPE, TYPE_NEW);
        i.putExtra(PAT, p);
        context.startActivity(i);
    }


    @Override
    protected void onInitView(Bundle arg0) {
        // onInitData and onSetEvent use these views, so they must be bound here first.
        setContentViewWithActionBar(R.layout.activity_new_medical_case);

        hListCt = (HorizontalListView) findViewById(R.id.h_list_ct);

        textFirstPlantTime = (TextView) findViewById(R.id.text_first_plant_time);
        textNextReserveTime = (TextView) findViewById(R.id.text_next_reserve_time);
        text_repair_time = (TextView) findViewById(R.id.text_repair_time);
        text_case_name = (EditText) findViewById(R.id.text_case_name);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        spinnerRepairdoctor = (Spinner) findViewById(R.id.spinner_repairdoctor);

        imagebtnDeletePlant = (ImageButton) findViewById(R.id.imagebtn_delete_plant);
        imagebtnDeleteReserve = (ImageButton) findViewById(R.id.imagebtn_delete_reserve);
        imagebtnDeleteRepair = (ImageButton) findViewById(R.id.imagebtn_delete_repair);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, and EventBus throws when a subscriber
        // registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Events posted while the activity is stopped are not delivered here.
        EventBus.getDefault().unregister(this);// 解除注册
    }

    @Override
    protected void onInitData() {
        caseCT = new ArrayList<CT>();
        // The placeholder tile carries the current user's id and points at the add-button drawable
        // instead of a photo.
        addTemp = new CT(UserInfoCache.getInstance().getUser().getId());
        addTemp.ct_path = Utils.getImageUriById(R.drawable.btn_new_big);
        Intent i = getIntent();
        // A missing TYPE extra falls back to TYPE_NEW.
        int type = i.getIntExtra(TYPE, TYPE_NEW);
        mType = type;
        if (type == TYPE_NEW) {
            patient = (Patient) i.getSerializableExtra(PAT);
            if (patient == null) {
                throw new RuntimeException("new case :the patient passed in is null");
            }
            initNew(patient);
        } else if (type == TYPE_EDIT) {
            mc = (MedicalCase) i.getSerializableExtra(M_C);
            if (mc == null) {
                throw new RuntimeException("edid case :the medicalcase is null");
            }
            initEdit(mc);
        } else {
            throw new RuntimeException("no defiened type find" + type);
        }
        // Runs after initEdit so that mc is available to preselect the case's doctor.
        initRepairDoctor(type);

    }


    private void initRepairDoctor(int type) {
        // Inserts a blank doctor at index 0. mItems mirrors the doctor names in the same order, so
        // a name index is also a spinner position. The ArrayAdapter renders each RepairDoctor
        // through its toString.
        repairDoctors = Laoye.getAllRepairDoctor();
        RepairDoctor temp = new RepairDoctor();
        temp.setDoctor_name("");

        ArrayList<String> mItems = new ArrayList<String>();
        repairDoctors.add(0, temp);
        for (int j = 0; j < repairDoctors.size(); j++) {
            mItems.add(repairDoctors.get(j).doctor_name);
        }
        ArrayAdapter<RepairDoctor> mAdapter = new ArrayAdapter<RepairDoctor>(this, android.R.layout.simple_spinner_item, repairDoctors);
        spinnerRepairdoctor.setAdapter(mAdapter);

        // Only a case in edit mode with a non-empty doctor id preselects a doctor: the id is
        // looked up, then its name is located in mItems. If two doctors share a name, the first
        // match is chosen.
        if (type == TYPE_EDIT && mc != null && mc.repair_doctor != null && !mc.repair_doctor.equals("")) {
            RepairDoctor repairdoctor = Laoye.getRepairDoctorByrepairId(mc.repair_doctor);

            if (repairdoctor != null) {
                int index = mItems.indexOf(repairdoctor.doctor_name);
                spinnerRepairdoctor.setSelection(index, true);
            }
        }
    }

    /**
     * 初始化编辑
     */
    private void initEdit(MedicalCase mc) {
        getTitleBar().setTitleText("编辑病历");
        getTitleBar().setLeftBack();
        getTitleBar().setRightDrawable(R.drawable.btn_complet);

        // The screen works on copies of the case's times and name, and the save methods write them
        // back. The three time strings must be non-null, because equals is called on them below.
        plantTime = mc.implant_time;
        reserveTime = mc.next_reserve_time;
        repairTime = mc.repair_time;
        caseName = mc.case_name;

        text_case_name.setText(mc.case_name);
        // Empty times and times containing "1900" are left blank in the UI, yet the field still
        // holds the value, so it is saved unchanged.
        if (!plantTime.equals("") && !plantTime.contains("1900")) {
            textFirstPlantTime.setText(plantTime);
        }
        if (!reserveTime.equals("") && !reserveTime.contains("1900")) {
            textNextReserveTime.setText(reserveTime);
        }
        if (!repairTime.equals("") && !repairTime.contains("1900")) {
            text_repair_time.setText(repairTime);
        }

        // Key for the child queries: images, records and expenses whose case id equals this case's
        // ckeyid.
        String[] args = {mc.ckeyid + ""};

        // The placeholder goes in before the stored images so that it stays first.
        caseCT.add(addTemp);
        // Rows with is_sync -1 are excluded from all three queries.
        List<CT> cd = DD.get(CT.class,
                new SelectInfo().selection(CT.C_CASE_ID + " = ? and is_sync <> -1").selectionArgs(args));
        List<MedicalRecord> records = DD.get(MedicalRecord.class,
                new SelectInfo().selection("case_id = ?  and is_sync <> -1").selectionArgs(args));
        List<MedicalExpense> costs = DD.get(MedicalExpense.class,
                new SelectInfo().selection(MedicalExpense.C_CASE_ID + " = ?  and is_sync <> -1").selectionArgs(args));

        if (cd != null && !cd.isEmpty()) {
            caseCT.addAll(cd);
        }
        ctAdapter = new CTAdapter(caseCT, 1);
        hListCt.setAdapter(ctAdapter);
        // Both fragments receive the case's patient id, case key and the rows already stored, so
        // they can show and later return them for saving.
        recordFragment = MedicalRecordFragment.newInstance(TYPE_EDIT, mc.patient_id, mc.ckeyid, records);
        addFragment(R.id.container_records, recordFragment, "record");
        materialFragment = MedicalMaterialFragment.newInstance(TYPE_EDIT, mc.patient_id, mc.ckeyid, costs);
        addFragment(R.id.container_materials, materialFragment, "material");
    }

    /**
     * 初始化新建
     *
     * @param pt
     */
    private void initNew(Patient pt) {
        getTitleBar().setTitleText("新建病历");
        getTitleBar().setLeftBack();
        getTitleBar().setRightDrawable(R.drawable.btn_complet);

        caseCT.add(addTemp);
        ctAdapter = new CTAdapter(caseCT, 0);
        hListCt.setAdapter(ctAdapter);

        // Default case name is the patient's name followed by "的病历"; for a patient named X the
        // field shows "X的病历".
        String cn = patient.patient_name + "的病历";
        caseName = cn;
        text_case_name.setText(cn);
        // The case does not exist yet, so the fragments get an empty case id and no rows;
        // saveMedicalCase later stamps each returned row with the new case's key.
        recordFragment = MedicalRecordFragment.newInstance(TYPE_NEW, patient.ckeyid, "", null);
        addFragment(R.id.container_records, recordFragment, "record");
        materialFragment = MedicalMaterialFragment.newInstance(TYPE_NEW, patient.ckeyid, "", null);
        addFragment(R.id.container_materials, materialFragment, "material");
    }

    /**
     * Instance initializer below fixes this formatter's time zone to GMT+08:00; note the trailing
     * space in the pattern.
     */
    private SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm ");

    {
        SDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
    }

    @Override
    protected void onSetEvent() {
        // The activity itself handles these clicks in onClick.
        textFirstPlantTime.setOnClickListener(this);
        textNextReserveTime.setOnClickListener(this);
        text_repair_time.setOnClickListener(this);

        imagebtnDeletePlant.setOnClickListener(this);
        imagebtnDeleteReserve.setOnClickListener(this);
        imagebtnDeleteRepair.setOnClickListener(this);

        hListCt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the add tile and opens the photo-source sheet. Any other position
                // opens the viewer at position - 1, because getStringsByCT drops the placeholder;
                // tapping position 3 shows image index 2.
                if (position == 0) {
                    SheetDialog.display();
                } else {
                    String[] images = getStringsByCT();
                    ImagePagerShowActivity.showPics(mContext, images, position - 1);
                }
            }
        });

        getTitleBar().setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The name is checked again inside both save methods; this check stops before
                // either is called.
                if (Utils.isEmpty(text_case_name.getText().toString().trim())) {
                    T.showToast("病历名称不能为空", Toast.LENGTH_LONG);
                    return;
                }
                if (mType == TYPE_NEW) {
                    // New mode inserts a fresh case with status 1; edit mode updates the existing
                    // row. The screen closes afterwards in both cases.
                    saveMedicalCase("病历", 1);
                    T.showToast("新建的病历已保存", Toast.LENGTH_LONG);
                    doFinish();
                } else {
                    editMedicalCase();
                    T.showToast("编辑的病历已保存", Toast.LENGTH_LONG);
                    doFinish();
                }
            }
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA://用拍照返回
                    // The camera result has no data; PhotoUtils supplies the path of the photo
                    // just taken.
                    String path = PhotoUtils.getInstance().onHandPhoto();
                    addUri(path);
                    break;
                case PHOTO_PICKED_WITH_DATA://用相册返回
                    // Gallery results are resolved by PhotoUtils, which reports back
                    // asynchronously through a BackResultEvent or ErrorEvent flagged
                    // BACK_FLAG_ALBUM.
                    PhotoUtils.getInstance().onHandAlbum(data, NewMedicalCase.this, BACK_FLAG_ALBUM);
                    break;
                // Request code 1 is the calendar screen started from onClick; an empty "return"
                // string leaves the reserve time unchanged.
                case 1:
                    if (!data.getStringExtra("return").contentEquals("")) {
                        reserveTime = data.getStringExtra("return");
                        textNextReserveTime.setText(data.getStringExtra("return"));
                    }
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v == textFirstPlantTime) {
            new TimeDialog(NewMedicalCase.this, FLAG_SET_PLANT_TIME).show();
        } else if (v == textNextReserveTime) {
            // In edit mode the patient is loaded lazily by the case's patient id, because the
            // calendar needs it.
            if (patient == null) {
                patient = Laoye.getPatientByid(mc.patient_id);
            }
            // The calendar gets the patient and request "mc"; its result comes back with request
            // code 1.
            Intent it = new Intent(mContext, CalendarActivity.class);
            it.putExtra("patient", patient);
            it.putExtra("request", "mc");
            startActivityForResult(it, 1);
        } else if (v == text_repair_time) {
            new TimeDialog(NewMedicalCase.this, FLAG_SET_REPAIR_TIME).show();

        } else if (v == imagebtnDeletePlant) {
            // An empty string counts as no plant time in changePatientState, which lowers the
            // patient status on save.
            textFirstPlantTime.setText("");
            plantTime = "";

        } else if (v == imagebtnDeleteReserve) {
            // the reserve time is not cleared here
        } else if (v == imagebtnDeleteRepair) {
            text_repair_time.setText("");
            repairTime = "";
        }
    }

    private void addUri(String path) {
        // When the file cannot be turned into a URI, no image is added.
        String uri = Utils.getImageUriByFile(path);
        if (uri != null) {
            CT c = null;
            // A new-mode CT gets an empty case id, filled in by saveMedicalCase; an edit-mode CT
            // gets the existing case's key right away.
            if (mType == TYPE_NEW) {
                c = new CT(patient.ckeyid, "", Utils.getImageNameByFile(path), uri, null,
                        Utils.formatLongDateTime(new Date()), UserInfoCache.getInstance().getUser().getId());
            } else if (mType == TYPE_EDIT) {
                c = new CT(mc.patient_id, mc.ckeyid, Utils.getImageNameByFile(path), uri, null,
                        Utils.formatLongDateTime(new Date()), UserInfoCache.getInstance().getUser().getId());
            }
            // Inserting at index 1 keeps the add tile first and puts the newest image right after
            // it.
            caseCT.add(1, c);
            ctAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted after the material fragment adds a row; the 50 ms delay lets the new row be laid out
     * before the scroll moves to the bottom.
     */
    public void onEvent(MedicalMaterialFragment.AddMaterialEvent event) {
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scroll_view.fullScroll(View.FOCUS_DOWN);
            }
        }, 50);
    }

    /**
     * The sheet's choice starts the camera or gallery; their results return through
     * onActivityResult with CAMERA_WITH_DATA or PHOTO_PICKED_WITH_DATA.
     */
    public void onEvent(SheetDialog.PhotoPickEvent event) {
        if (event.pp == PicPick.PHOTO) {
            PhotoUtils.getInstance().doTakePhoto(this);
        } else if (event.pp == PicPick.ABLUM) {
            PhotoUtils.getInstance().doPickPhotoFromGallery(this);
        }
    }

    /**
     * Runs on the main thread so the views can be updated. event.obj is a file path String for
     * BACK_FLAG_ALBUM and a Date for the three time flags.
     */
    public void onEventMainThread(E.BackResultEvent event) {
        Utils.onHandMsg(event.obj.toString());
        switch (event.flag) {
            case BACK_FLAG_ALBUM://相册获取路径成功
                addUri(event.obj.toString());
                break;
            case FLAG_SET_PLANT_TIME:
                // Each chosen Date is formatted with Utils.formatLongDateTime, and both the saved
                // field and the label show the same text.
                Date Plant = (Date) event.obj;
                plantTime = Utils.formatLongDateTime(Plant);
                textFirstPlantTime.setText(plantTime);
                break;
            case FLAG_SET_REPAIR_TIME:
                Date repair = (Date) event.obj;
                repairTime = Utils.formatLongDateTime(repair);
                text_repair_time.setText(repairTime);
                break;
            case FLAG_SET_RESERVE_TIME:
                Date reserve = (Date) event.obj;
                reserveTime = Utils.formatLongDateTime(reserve);
                textNextReserveTime.setText(reserveTime);
                break;
            default:
                break;
        }
    }

    /**
     * Every error is logged and shown as a toast; only album errors also print the stack trace.
     */
    public void onEventMainThread(E.ErrorEvent event) {
        Utils.onHandMsg(event.desc + " " + event.e.toString());
        Toast.makeText(NewMedicalCase.this, event.desc + " " + event.e.toString(), Toast.LENGTH_LONG).show();
        switch (event.flag) {
            case BACK_FLAG_ALBUM:
                event.e.printStackTrace();
                break;
            default:
                break;
        }
    }

    private void editMedicalCase() {
        long nowTime = System.currentTimeMillis();
        String name = text_case_name.getText().toString().trim();
        if (Utils.isEmpty(name)) {
            T.showToast("病历名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        // Starts from a copy of the loaded case and overwrites only the name, the three times and
        // the doctor; every other column is kept.
        MedicalCase updatedCase = new MedicalCase(mc);
        updatedCase.setCase_name(name);
        updatedCase.setImplant_time(plantTime);
        updatedCase.setRepair_time(repairTime);
        updatedCase.setNext_reserve_time(reserveTime);
        // The selected doctor's ckeyid is stored; choosing the blank placeholder stores whatever
        // ckeyid a new RepairDoctor holds.
        RepairDoctor rdoc = (RepairDoctor) spinnerRepairdoctor.getSelectedItem();
        String rdoc_id = rdoc.ckeyid;
        updatedCase.setRepair_doctor(rdoc_id);

        // Updates the patient's status from this screen's plant and repair times before the case
        // row is written.
        changePatientState(mc.patient_id);//更新病人的状态
        String[] args = {mc.ckeyid + ""};
        // A case already marked as synced (is_sync 1) is set to 2; other values are written as
        // loaded.
        if (mc.is_sync == 1L) {
            updatedCase.is_sync = 2L;
        }
        DD.update(MedicalCase.class, DD.getContentValuesByEntity(updatedCase), "ckeyid = ?", args);
        if (caseCT != null && !caseCT.isEmpty()) {

            // Drops the add tile so that only real images are saved; each is passed with its own
            // ckeyid to Laoye.MedicalDetailEditSave.
            caseCT.remove(0);
            for (int i = 0; i < caseCT.size(); i++) {
                Laoye.MedicalDetailEditSave(CT.class, caseCT.get(i), caseCT.get(i).ckeyid);
            }
        }
        // Records and expenses come back from the fragments, including rows added on this screen,
        // and are saved one by one by key.
        List<MedicalRecord> records = recordFragment.getAllRecords();
        if (records != null && !records.isEmpty()) {
            for (int i = 0; i < records.size(); i++) {
                Laoye.MedicalDetailEditSave(MedicalRecord.class, records.get(i), records.get(i).ckeyid);
            }
        }
        List<MedicalExpense> cExpense = materialFragment.getAllMedicalExpense();
        if (cExpense != null && !cExpense.isEmpty()) {
            for (int i = 0; i < cExpense.size(); i++) {
                Laoye.MedicalDetailEditSave(MedicalExpense.class, cExpense.get(i), cExpense.get(i).ckeyid);
            }
        }
    }


    /**
     * New-mode save: it inserts the case, then the images, records and expenses, each stamped with
     * the new case's ckeyid.
     */
    private void saveMedicalCase(String caseName, int status) {
        long nowTime = System.currentTimeMillis();
        String name = text_case_name.getText().toString().trim();
        RepairDoctor rdoc = (RepairDoctor) spinnerRepairdoctor.getSelectedItem();
        repairDocID = rdoc.ckeyid;
        if (Utils.isEmpty(name)) {
            T.showToast("病历名称不能为空", Toast.LENGTH_LONG);
            return;
        }
        // This local mc hides the field of the same name, which is null in new mode.
        MedicalCase mc = new MedicalCase(name, patient.ckeyid, status, plantTime, reserveTime,
                repairTime, nowTime, UserInfoCache.getInstance().getUser().getId(), repairDocID);
        long insertid = DD.saveSingle(mc);
        // A negative insert id stops the save before any child rows or the patient status are
        // written.
        if (insertid < 0) {
            T.showToast("保存病历异常", Toast.LENGTH_LONG);
            return;
        }
        changePatientState(patient.ckeyid);
        if (caseCT != null && !caseCT.isEmpty()) {
            // The add tile is removed so that it is not stored as an image.
            caseCT.remove(0);
            for (CT ct : caseCT) {
                ct.setCase_id(mc.ckeyid);
            }
            DD.saveaLot(caseCT);
        }
        List<MedicalRecord> records = recordFragment.getAllRecords();
        if (records != null && !records.isEmpty()) {
            for (MedicalRecord medicalRecord : records) {
                medicalRecord.setCase_id(mc.ckeyid);
            }
            DD.saveaLot(records);
        }
        List<MedicalExpense> cExpense = materialFragment.getAllMedicalExpense();
        if (cExpense != null && !cExpense.isEmpty()) {
            for (MedicalExpense medicalExpense : cExpense) {
                medicalExpense.setCase_id(mc.ckeyid);
            }
            DD.saveaLot(cExpense);
        }
    }

    /**
     * Returns image paths in strip order without the add tile, so array index = strip position -
     * 1.
     */
    private String[] getStringsByCT() {
        List<String> data = new ArrayList<>();
        for (CT ct : caseCT) {
            data.add(ct.ct_path);
        }
        data.remove(0);
        String[] ss = new String[data.size()];
        data.toArray(ss);
        return ss;
    }

    /**
     * Sets the patient's status from this screen's times, not the stored ones: a repair time gives
     * 3, otherwise a plant time gives 2, otherwise 1. For example, a plant time with repairTime ""
     * gives 2. A value containing "1900" counts as unset. The update_time and is_sync 2 columns
     * are added only when the stored patient has is_sync 1.
     */
    public void changePatientState(String pid) {
        //病人刷新修改时间和修改状态
        ContentValues cv = new ContentValues();
        List<Patient> list = DD.get(Patient.class,
                new SelectInfo().selection("ckeyid = ? ").selectionArgs(new String[]{pid + ""}));
        if (list != null && list.size() > 0) {
            Patient tmp = list.get(0);
            if (tmp.is_sync == 1L) {
                cv.put("update_time", Utils.formatLongDateTime(new Date()));
                cv.put("is_sync", 2);
            }
        }

        // The update runs in every branch; if no patient matches pid, it changes no rows.
        if (repairTime != null && !repairTime.equals("") && !repairTime.contains("1900")) {
            cv.put("patient_status", 3);
            DD.update(Patient.class, cv, "ckeyid = ?", new String[]{pid + ""});
        } else if (plantTime != null && !plantTime.equals("") && !plantTime.contains("1900")) {
            cv.put("patient_status", 2);
            DD.update(Patient.class, cv, "ckeyid = ?", new String[]{pid + ""});
        } else {
            cv.put("patient_status", 1);
            DD.update(Patient.class, cv, "ckeyid = ?", new String[]{pid + ""});
        }

    }
}
