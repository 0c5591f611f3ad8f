/*
 * Opens the app's single private preferences file and groups the key names stored in it as
 * constants in nested interfaces. Callers fetch the store through the static getSharedPref and
 * then read or write values under these keys. The class keeps no state of its own beyond the file
 * name strings.
 */
package com.miterex.agro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.miterex.agro.Agro;

public class SharedPrefs {

    /**
     * This is the file name passed to getSharedPreferences, so changing it points the app at a
     * different, empty store.
     */
    private final static String AgroAppData = "AgroAppData";
    private static String sharedPrefenceName = "Agro";

    public SharedPrefs() {
    }

    public static SharedPreferences getSharedPref() {
        // Looks the store up again on every call through the context from Agro, and MODE_PRIVATE
        // limits the file to this app.
        return Agro.getContext().getSharedPreferences(AgroAppData, Context.MODE_PRIVATE);
    }

    /**
     * Interface fields are implicitly public static final, so these interfaces serve only as
     * namespaces for keys.
     */
    public interface tokendetail {
        String refreshtoken = "refreshtoken";
    }

    public interface vendor {
        String Vendor_Location_id = "Vendor_Location_id";
    }

    public interface userSharedPrefData {

        String Type = "Type";
        String userName = "userName";
        String Location_name = "Location_name";
        String Location_id = "Location_id";
        String Product_id = "Product_id";
        String Product_status = "Product_status";
        String Product_name = "Product_name";
        String Min_Order = "Min_Order";
        String Product_price = "Product_price";
        String Order_id = "Order_id";
        String Product_msg = "Product_msg";

        String Ad_id = "Ad_id";
        String Ad_image = "Ad_image";
        String Link = "Link";
        String Ad_details = "Ad_details";
        String User_address = "User_address";
        String Order_Status = "Order_Status";
        String User_landmark = "User_landmark";

        String Is_verified = "Is_verified";

        String Password = "Password";
        String mainImg = "mainImg";

        String SrNo = "SrNo";
        String userId = "userId";
        String Vendor_id = "Vendor_id";

        /**
         * Holds the same string as Location_name above, so both names read and write one stored
         * entry.
         */
        String Vendor_Location_name = "Location_name";
        String Vendor_image = "Vendor_image";


        String Service_id = "Service_id";
        String Service_price = "Service_price";
        String Service_name = "Service_name";
        String Service_image = "Service_image";


        /**
         * phone and userPhone are distinct keys and hold separate values.
         */
        String counter = "counter";
        String phone = "phone";
        String userPhone = "userPhone";


        String img1 = "img1";
        String img2 = "img2";
        String img3 = "img3";
        String img4 = "img4";
        String img5 = "img5";
        String Vendor_name = "Vendor_name";
    }
}
