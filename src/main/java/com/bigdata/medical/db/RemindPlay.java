/*
 * Holds one reminder message entry: template id, message type and content, an amr_file reference,
 * an enabled flag, a name, a display order and a doctor id. Fields are package-private, so code
 * outside this package goes through the accessors. There are no table annotations, and the single
 * constructor takes every value except doctor_id.
 */
package com.bigdata.medical.db;

public class RemindPlay {

    /**
     * The field is KeyId with a capital K while the setter's parameter is keyId, so setKeyId can
     * assign it without a this prefix.
     */
    long KeyId;
    String template_id;
    String message_type;
    long send_type;
    String message_content;
    String amr_file;
    /**
     * enabled is a long flag rather than a boolean; this class gives no meaning to its values.
     */
    long enabled;
    String message_name;

    /**
     * The last argument, message_order, is stored in disp_order and read back through
     * getDisp_order. doctor_id is not a parameter, so it stays 0 until setDoctor_id runs.
     */
    public RemindPlay(long keyId,String template_id,String message_type,
                      long send_type,String message_content,
                      String amr_file,long enabled,String message_name,long message_order) {
        this.KeyId = keyId;
        this.template_id = template_id;
        this.message_type = message_type;
        this.send_type = send_type;
        this.message_content = message_content;
        this.amr_file = amr_file;
        this.enabled = enabled;
        this.message_name = message_name;
        this.disp_order = message_order;
    }

    public long getKeyId() {
        return KeyId;
    }

    public void setKeyId(long keyId) {
        KeyId = keyId;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public long getSend_type() {
        return send_type;
    }

    public void setSend_type(long send_type) {
        this.send_type = send_type;
    }

    public String getMessage_content() {
        return message_content;
    }

    public void setMessage_content(String message_content) {
        this.message_content = message_content;
    }

    public String getAmr_file() {
        return amr_file;
    }

    public void setAmr_file(String amr_file) {
        this.amr_file = amr_file;
    }

    public long getEnabled() {
        return enabled;
    }

    public long getDisp_order() {
        return disp_order;
    }

    public void setDisp_order(long disp_order) {
        this.disp_order = disp_order;
    }

    public void setEnabled(long enabled) {
        this.enabled = enabled;
    }

    public String getMessage_name() {
        return message_name;
    }

    public void setMessage_name(String message_name) {
        this.message_name = message_name;
    }

    long disp_order;

    public long getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(long doctor_id) {
        this.doctor_id = doctor_id;
    }

    long doctor_id;

}
