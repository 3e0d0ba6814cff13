/*
 * Serializable holder of two public strings and two ints, with a fixed serialVersionUID.
 */
package jp.elbeza.sweetdays.billing.util;

import java.io.Serializable;

public class PurchaseExtraM implements Serializable {

    private static final long serialVersionUID = -4094018329650737789L;

    public String elbeza_purchasetype;
    public String elbeza_xcno;
    public int elbeza_itemno;
    public int elbeza_reserveid;

}
