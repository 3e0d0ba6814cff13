/*
 * Serializable plain holder of ten public String fields, so dates and counts are kept as text; a
 * fixed serialVersionUID pins the serialized form.
 */
package jp.elbeza.sweetdays.billing.util;

import java.io.Serializable;

public class ReceiptM implements Serializable {

    private static final long serialVersionUID = 6364561842891276258L;

    public String commodity_id;
    public String issue_id;
    public String issue_date;
    public String validity_term;
    public String validity_count;
    public String used_count;
    public String pay_info_no;
    public String pay_date;
    public String item_id;
    public String summary;

}
