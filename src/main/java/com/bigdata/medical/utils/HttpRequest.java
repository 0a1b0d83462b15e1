/*
 * Builds URLs for the server's .ashx handlers and runs them synchronously, returning the raw
 * response text, or a stream for files. Most calls are GETs through request(); calls that carry a
 * file go through uploadFile() as multipart POSTs, and downloads go through getImageStream(). All
 * base URLs are derived from HOST once, at class load. Many methods read the current user's id and
 * access token from UserInfoCache, so a user must be cached before they run. Network errors come
 * back as a returned string or a null, not as thrown exceptions.
 */
package com.bigdata.medical.utils;

import android.util.Log;

import com.bigdata.medical.db.GetMsgItem;
import com.bigdata.medical.db.RemindPlay;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    /** The server's address: the system property medical.server, else the address the app was given. */
    static String HOST = System.getProperty("medical.server", "http://203.0.113.7");
    /**
     * This field shares its name with java.net.URL, but Java keeps field and type names apart, so
     * the URL locals in uploadFile and getImageStream still resolve to the imported class.
     */
    static String URL = HOST + "/ashx/";
    public static String hisURL = HOST + "/his.crm/ashx/";
    static String fileURL = HOST + "/his.crm/UploadFiles/";
    static String sysURL = HOST + "/sys/ashx/";
    static String clinicURL = HOST + "/clinic/ashx/";
    public static String UPL_PATH = HOST + "/";
    /**
     * Built on UPL_PATH, so it is HOST followed by "/Weixin/view/Introduce/IntroducerDetail.aspx".
     */
    public static String weiboURL = UPL_PATH + "Weixin/view/Introduce/IntroducerDetail.aspx";

    public static String register(String username, String email, String mobile, String password, String checkpassword, String token, String code) {
        // Only @ is escaped by hand; the rest of email, and all of mobile, token and code, go in
        // as given, while username and both passwords pass through encode().
        if (email.contains("@")) {
            email = email.replace("@", "%40");
        }
        String url = URL + "Register2Handler.ashx?username=" + encode(username) + "&email=" + email + "&mobile=" + mobile + "&password=" + encode(password) + "&checkpassword=" + encode(checkpassword) + "&Validatecode=" + code
                + "&devicetoken=" + token + "&devicetype=android";
        return request(url);
    }


    public static String login(String username, String pass, String token) {
        String url = URL + "loginhandler.ashx?username=" + encode(username) + "&password=" + encode(pass) + "&devicetoken=" + token + "&devicetype=android";
        return HttpRequest.request(url);
    }


    public static String getSysMsg(String uid) {
        String url = hisURL + "NotificationSystemHandler.ashx";
        return request(url);
    }


    public static String getTransferMsg(String uid) {
        String url = hisURL + "NotificationPatientHandler.ashx?action=getdata&uid=" + uid;
        return request(url);
    }


    public static String getFriendMsg(String uid) {
        String url = hisURL + "NotificationFriendHandler.ashx?action=getdata&uid=" + uid;
        return request(url);
    }


    public static String getAllDoctor() {
        String url = hisURL + "DoctorInfoHandler.ashx";
        return request(url);
    }


    public static String AddDoctorFriend(String value) {
        // value is the DataEntity JSON. It goes straight to URLEncoder.encode rather than through
        // encode(), so a null value is not turned into an empty string here.
        String url = hisURL + "NotificationFriendHandler.ashx?Action=add&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(value);
        return request(url);
    }


    public static String rejectFriendMsg(long doctorid, long receiverid) {
        // The arguments are swapped into the JSON: receiverid becomes doctor_id and doctorid
        // becomes intr_id, both quoted as strings. For example, doctorid 5 and receiverid 9 give
        // {"doctor_id":"9","intr_id":"5"}.
        String value = "{\"doctor_id\":\"" + receiverid + "\",\"intr_id\":\"" + doctorid + "\"}";
        String url = hisURL + "DoctorIntroducerMapHandler.ashx?Action=reject&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(value);
        return request(url);
    }


    public static String approveFriendMsg(long doctorid, long receiverid) {
        // This uses the same JSON mapping as rejectFriendMsg; only Action differs.
        String value = "{\"doctor_id\":\"" + receiverid + "\",\"intr_id\":\"" + doctorid + "\"}";
        String url = hisURL + "DoctorIntroducerMapHandler.ashx?Action=approve&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(value);
        return request(url);
    }


    public static String sendTransferMsg(String patientid, long receiverid) {
        // patientid is placed between the quotes exactly as given, and the sending doctor is
        // always the cached user.
        String value = "{\"patientIds\":\"" + patientid + "\",\"doctor_id\":\"" + UserInfoCache.getInstance().getUser().getId() + "\",\"receiver_id\":\"" + receiverid + "\"}";
        String url = hisURL + "NotificationPatientHandler.ashx?Action=transfer" +
                "&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(value);
        return request(url);
    }


    public static String UpdateDoctorInfo(String keyid, String DataEntity) {
        String url = hisURL + "DoctorInfoHandler.ashx?Action=edit&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken()
                + "&KeyId=" + keyid + "&DataEntity=" + URLEncoder.encode(DataEntity);
        return request(url);
    }


    public static String SyncPost(String table, String action, String DataEntity) {
        // The token parameter here is spelled acceestoken, so these sync calls build it inline
        // instead of using token(), which emits Accesstoken.
        String url = hisURL + "SyncPost.ashx?table=" + table + "&action=" + action + "&acceestoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(DataEntity);
        return request(url);
    }


    /**
     * This uses the same query string as SyncPost, with DataEntity still in the URL, but the
     * request is sent as a multipart POST that carries the file.
     */
    public static String SyncPostCT(String table, String action, String DataEntity, File file) {
        String url = hisURL + "SyncPost.ashx?table=" + table + "&action=" + action + "&acceestoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&DataEntity=" + URLEncoder.encode(DataEntity);
        return uploadFile(file, url);
    }


    public static String SyncGet(String table) {
        // sync_time comes from Laoye.GetSyncTime() and is URL-encoded. Results are limited to the
        // cached user's doctor_id.
        String url = hisURL + "SyncGet.ashx?table=" + table + "&sync_time=" + URLEncoder.encode(Laoye.GetSyncTime()) + "&acceestoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&doctor_id=" + UserInfoCache.getInstance().getUser().getId();
        return request(url);
    }


    /**
     * This four-argument overload only delegates, so SyncPost with a file and SyncPostCT send
     * identical requests.
     */
    public static String SyncPost(String table, String action, String DataEntity, File file) {
        return SyncPostCT(table, action, DataEntity, file);
    }


    public static InputStream SyncGetCT(String image_name) {
        String url = fileURL + image_name;
        // Returns null when the status is not 200 or the connection fails. The caller owns the
        // returned stream and must close it.
        return getImageStream(url);
    }


    public static String SyncGetMedicalCase(String table, String patient_id) {
        // This is the same request as SyncGet, filtered by patient_id instead of doctor_id.
        String url = hisURL + "SyncGet.ashx?table=" + table + "&sync_time=" + URLEncoder.encode(Laoye.GetSyncTime()) + "&acceestoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&patient_id=" + patient_id;
        return request(url);
    }


    public static String SyncGetMedicalDetail(String table, String case_id) {
        // This is the same request as SyncGet, filtered by case_id.
        String url = hisURL + "SyncGet.ashx?table=" + table + "&sync_time=" + URLEncoder.encode(Laoye.GetSyncTime()) + "&acceestoken=" + UserInfoCache.getInstance().getUser().getAccessToken() + "&case_id=" + case_id;
        return request(url);
    }


    public static String SyncDoctorList() {
        String url = hisURL + "DoctorIntroducerMapHandler.ashx?action=getdoctor&uid=" + UserInfoCache.getInstance().getUser().getId();
        return request(url);
    }


    public static String SyncPatientMap() {
        String url = hisURL + "PatientIntroducerMapHandler.ashx?action=getdoctor&uid=" + UserInfoCache.getInstance().getUser().getId();
        return request(url);
    }


    public static String QueryDoctor(String name) {
        String url = hisURL + "DoctorInfoHandler.ashx?action=getdata&username=" + encode(name);
        return request(url);
    }

    public static String QueryDoctorByid(long id) {
        String url = hisURL + "DoctorInfoHandler.ashx?action=getdatabyid&userid=" + id;
        return request(url);
    }

    public static String GetCode(String phone) {
        String url = URL + "Register2Handler.ashx?action=getValidateCode&phoneNumber=" + phone;
        return request(url);
    }

    public static String ChangePass(String old, String New) {
        String url = sysURL + "UserHandler.ashx?action=editpass2&old=" + encode(old) + "&New=" + encode(New) + "&userID=" + UserInfoCache.getInstance().getUser().getId();
        return request(url);
    }

    public static String ForgetPass(String mobile, String newpass, String validatecode) {
        String url = sysURL + "UserHandler.ashx?action=forgetpass&mobile=" + mobile
                + "&Validatecode=" + validatecode
                + "&Newpass=" + encode(newpass);
        return request(url);
    }


    public static String PostIcon(long doctor_id, File file) {
        // token() is appended after doctor_id because it begins with &.
        return uploadFile(file, hisURL + "DoctorInfoHandler.ashx?Action=uploadicon&doctor_id=" + doctor_id + token());
    }

    public static String queryCode() {
        return request(hisURL + "DoctorInfoHandler.ashx?Action=getqrcode&doctor_id=" + UserInfoCache.getInstance().getUser().getId());
    }

    public static String GetRemindPlay(String template_id) {
        return request(hisURL + "RemindPlayHandler.ashx?Action=getdata&template_id=" + template_id + "&doctor_id=" + UserInfoCache.getInstance().getUser().getId());
    }

    /** Copies the template set template_id into the doctor's own set. */
    public static String batchsavetemplate(String template_id) {
        return request(hisURL + "RemindPlayHandler.ashx?Action=batchsave&template_id=" + template_id + "&doctor_id=" + UserInfoCache.getInstance().getUser().getId() + token());
    }

    /** Chooses the template set the doctor's reminders use. */
    public static String saveCheckbox(String template_id) {
        return request(hisURL + "RemindPlayHandler.ashx?Action=choose&template_id=" + template_id + "&doctor_id=" + UserInfoCache.getInstance().getUser().getId() + token());
    }

    /** Saves one template item; its recording in RecordVoice.VOICELOCATION goes along when present. */
    public static String saveMode_ture(String DataEntity, String amr_file, RemindPlay play) {
        // The token sits between KeyId and DataEntity. Both the upload and the plain GET below use
        // this same URL.
        String url = hisURL + "RemindPlayHandler.ashx?Action=edit&KeyId=" + play.getKeyId() + token() + "&DataEntity=" + URLEncoder.encode(DataEntity);
        // The File is built before the checks. If amr_file is null, the concatenation only yields
        // an unused path, because the null check below short-circuits first.
        File file = new File(RecordVoice.VOICELOCATION + amr_file);
        // The recording is uploaded only when amr_file is a non-empty name of an existing regular
        // file; otherwise the edit goes as a plain GET without audio.
        return amr_file != null && amr_file.length() > 0 && file.isFile() ? uploadFile(file, url) : request(url);
    }

    public static String onAndOff(String template_id, String message_type, String send_type, String enabled) {
        return request(hisURL + "RemindPlayHandler.ashx?Action=onoff&template_id=" + template_id + "&message_type=" + message_type
                + "&send_type=" + send_type + "&enabled=" + enabled + "&doctor_id=" + UserInfoCache.getInstance().getUser().getId() + token());
    }

    public static InputStream GetTemplateAMR(String amr_file) {
        // Template recordings live under the Template/ folder of fileURL, while SyncGetAMR reads
        // from fileURL itself.
        return getImageStream(fileURL + "Template/" + amr_file);
    }

    public static InputStream SyncGetAMR(String amr_file) {
        return getImageStream(fileURL + amr_file);
    }

    /** action is add, edit, delete (with the calendar's JSON) or updatereservestatus (with ckeyid). */
    public static String ReminderOperation(String action, String DataEntity, String ckeyid) {
        // Both values pass through encode(), so an add, edit or delete may pass a null ckeyid, and
        // updatereservestatus a null DataEntity; each is sent as an empty value.
        return request(hisURL + "ReserveHandler.ashx?Action=" + action + token() + "&DataEntity=" + encode(DataEntity) + "&ckeyid=" + encode(ckeyid));
    }

    /** Tells the patient about a new, changed or cancelled appointment. */
    public static String ReminderMsg(String action, String ckeyid, String old_ckeyid, String DataEntity) {
        // Every argument, action included, is encoded, and each null becomes an empty parameter.
        return request(hisURL + "ReserveMessageHandler.ashx?Action=" + encode(action) + token() + "&ckeyid=" + encode(ckeyid)
                + "&old_ckeyid=" + encode(old_ckeyid) + "&DataEntity=" + encode(DataEntity));
    }

    public static String checkWeichatBind(String patient_id) {
        return request(hisURL + "WeixinHandler.ashx?Action=checkbind&patient_id=" + patient_id);
    }

    public static String weixin(String ckeyid) {
        return request(hisURL + "WeixinHandler.ashx?Action=qrcode&ckeyid=" + ckeyid);
    }

    public static String getMsgItem(GetMsgItem item) {
        // item is serialized to JSON with Gson, then URL-encoded as DataEntity.
        return request(hisURL + "MessageHandler.ashx?Action=getmsgitem" + token() + "&DataEntity=" + URLEncoder.encode(new Gson().toJson(item)));
    }

    public static String sendMedicalMsg(String DataEntity) {
        return request(hisURL + "MessageHandler.ashx?Action=sendmedicalmsg" + token() + "&DataEntity=" + URLEncoder.encode(DataEntity));
    }

    /** action is add, edit or delete; add answers the new KeyId as Result. */
    public static String SubmitIntrPatMap(String DataEntity, String action) {
        return request(hisURL + "PatientIntroducerMapHandler.ashx?Action=" + action + token() + "&DataEntity=" + URLEncoder.encode(DataEntity));
    }

    private static String token() {
        // The result begins with &, so it must follow a query string that was already opened with
        // ?.
        return "&Accesstoken=" + UserInfoCache.getInstance().getUser().getAccessToken();
    }

    private static String encode(String value) {
        // null maps to "". The one-argument URLEncoder.encode uses the platform's default charset
        // and turns spaces into +.
        return value == null ? "" : URLEncoder.encode(value);
    }

    /**
     * Sends a GET on a new client for each call and blocks until the reply arrives; Android
     * refuses such network calls on the main thread. The result is always a String and is never
     * null.
     */
    static String request(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        HttpResponse httpResponse;
        String response;
        try {
            httpResponse = httpClient.execute(httpget);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                System.out.println("get information 200");
                response = EntityUtils.toString(httpResponse.getEntity());

                // Unquotes JSON arrays that the server sent as strings: a body {"Result":"[1,2]"}
                // becomes {"Result":[1,2]}. Both replacements apply to every occurrence in the
                // body.
                if (response.contains("\"[")) {
                    response = response.replace("\"[", "[").replace("]\"", "]");
                }
            } else {
                // A non-200 status yields plain text such as "statusNum: 404" rather than JSON, so
                // callers that parse the reply must expect it.
                response = "statusNum: " + statusCode;
            }
        } catch (Exception e) {
            // Failures are wrapped in the server's own reply shape with Code 201. A null message
            // becomes the text null, giving {"Code":201,"Result":"null"}, and the message is
            // inserted without JSON escaping.
            response = "{\"Code\":201,\"Result\":\"" + String.valueOf(e.getMessage()) + "\"}";
        }
        return response;
    }

    private static String post(String url, List<NameValuePair> param) {
        HttpClient httpclient = new DefaultHttpClient();

        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        try {
            httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
            HttpResponse response = new DefaultHttpClient().execute(httppost);
            String strResult = "Error Response";
            if (response.getStatusLine().getStatusCode() == 200) {
                strResult = EntityUtils.toString(response.getEntity());
            } else {
                strResult += response.getStatusLine().toString();
            }
            return strResult;
        } catch (Exception e) {
            return "{\"Code\":201,\"Result\":\"" + String.valueOf(e.getMessage()) + "\"}";
        }
    }

    /**
     * Posts file as a single multipart/form-data part named uploadfile and returns the response
     * body. It returns null if file is null (the connection is opened but nothing is sent) or on
     * any IOException.
     */
    public static String uploadFile(File file, String RequestURL) {
        String result = null;
        // A fresh UUID for each call makes it very unlikely that the file's bytes contain the
        // boundary and end the part early.
        String BOUNDARY = java.util.UUID.randomUUID().toString(); //边界标识   随机生成
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; //内容类型
        try {
            URL url = new URL(RequestURL);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Connecting and each read wait at most 10 seconds, so a stalled server ends in the
            // IOException branch with a null result.
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);  //允许输入
            conn.setDoOutput(true); //允许输出
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Charset", "utf-8");
            conn.setRequestProperty("connection", "keep-alive");
            // The boundary declared in this header must match the delimiters written in the body
            // below.
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

            if (file != null) {
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuffer sb = new StringBuffer();
                // The part header is "--" + BOUNDARY + CRLF, then the disposition and type lines,
                // then a blank line that separates the headers from the raw file bytes.
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"" + "uploadfile" + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                sb.append(LINE_END);
                dos.write(sb.toString().getBytes());
                InputStream is = new FileInputStream(file);
                byte[] bytes = new byte[1024]; //1k的数据缓冲
                int len = 0;
                // The file is copied in chunks and only len bytes are written, so a short final
                // read adds no stray bytes.
                while ((len = is.read(bytes)) != -1) {
                    dos.write(bytes, 0, len);
                }
                is.close();
                // The CRLF ends the file data; then "--" + BOUNDARY + "--" closes the body, with
                // the trailing dashes marking this as the last part.
                dos.write(LINE_END.getBytes());
                byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                dos.write(end_data);
                dos.flush();
                /**
                 * 获取响应码，并读取响应的流
                 */
                int res = conn.getResponseCode();
                Log.e("upload", "response code:" + res);
                Log.e("upload", "request success");
                InputStream input = conn.getInputStream();
                StringBuffer sb1 = new StringBuffer();
                int ss;
                // The reply is read one byte at a time, and each byte is appended as a single char
                // in the range 0–255.
                while ((ss = input.read()) != -1) {
                    sb1.append((char) ss);
                }
                result = sb1.toString();
                Log.e("upload", "result : " + result);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Opens a GET with a 5-second connect timeout and returns the live response stream on status
     * 200. Any other status, or any exception, gives null; on success the caller owns the stream
     * and must close it.
     */
    public static InputStream getImageStream(String path) {

        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == 200) {
                return conn.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
