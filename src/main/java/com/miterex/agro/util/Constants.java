/*
 * Holds the server addresses and the request or storage key names that the rest of the app shares.
 * They are public static strings built once when the class loads. None is final, so any class can
 * reassign them at run time.
 */
package com.miterex.agro.util;

public class Constants {
    /**
     * Declared before every field built from it, because static initializers run top to bottom and
     * the URLs below copy its value once at class load. Reassigning it later leaves them
     * unchanged. The trailing slash lets each path be appended directly. The system property
     * agro.baseurl, when set before this class loads, points the app at another server.
     */
    private static String BASEURL = System.getProperty("agro.baseurl", "https://shop.example/admin/public/");
    /**
     * Each key here equals its field name, except isLogin further down.
     */
    public static String api_token = "api_token";
    public static String id = "id";

    public static String entity_type_id = "entity_type_id";
    public static String diller_id = "diller_id";
    public static String name = "name";
    public static String username = "username";
    public static String mobile = "mobile";
    public static String email = "email";
    public static String avatar = "avatar";
    /**
     * The stored value is the upper-case ISLOGIN, not the field name, so lookups must go through
     * this field rather than a typed literal.
     */
    public static String isLogin = "ISLOGIN";

    /**
     * Each endpoint from here is the base URL plus a path under api/v1 and is used as the full
     * request URL.
     */
    public static String login = BASEURL + "api/v1/login";
    public static String Add_User = BASEURL + "api/v1/company/add";
    public static String contact = BASEURL + "api/v1/contact";

    public static String edit_User = BASEURL + "api/v1/company/edit";

    /**
     * Asks for page 0 with a limit of 100000, so the whole product list comes back in one
     * response, whereas medialist below caps a page at 50.
     */
    public static String productlist = BASEURL + "api/v1/product?limit=100000&page=0";
    /**
     * URLs ending in api_token= expect the caller to append the token string directly, as in
     * paymentlist plus the token.
     */
    public static String paymentlist = BASEURL + "api/v1/payment/remaining/list?api_token=";
    public static String companylist = BASEURL + "api/v1/company?api_token=";
    public static String orders = BASEURL + "api/v1/orders?api_token=";
    public static String offerlist = BASEURL + "api/v1/offer";
    public static String bank_detail = BASEURL + "api/v1/bank-detail";
    public static String medialist = BASEURL + "api/v1/media?limit=50&page=0";
    public static String production_info = BASEURL + "api/v1/production-info";
    public static String term_condition = BASEURL + "api/v1/term-condition";
    public static String about = BASEURL + "api/v1/about";
    /**
     * The trailing slash here and in companyDetail means an id is concatenated right after it,
     * giving api/v1/product/ followed by the id.
     */
    public static String productDetail = BASEURL + "api/v1/product/";
    /**
     * Ends with a question mark, so callers append the whole query string themselves.
     */
    public static String detail = BASEURL + "api/v1/orders/detail?";
    public static String companyDetail = BASEURL + "api/v1/company/";
    public static String sliders = BASEURL + "api/v1/sliders";


    /**
     * These document paths differ only in their last segment, which names the kind of document.
     */
    public static String owner_photo = BASEURL + "api/v1/company/document/owner_photo";
    public static String gst_certificate = BASEURL + "api/v1/company/document/gst_certificate";
    public static String pan_aadhar_card = BASEURL + "api/v1/company/document/pan_aadhar_card";
    public static String security_cheque_2 = BASEURL + "api/v1/company/document/security_cheque_2";
    public static String pan_card_company = BASEURL + "api/v1/company/document/pan_card_company";
    public static String security_cheque_1 = BASEURL + "api/v1/company/document/security_cheque_1";
    public static String identity_card = BASEURL + "api/v1/company/document/identity_card";
    public static String pan_card = BASEURL + "api/v1/company/document/pan_card";
    public static String company_registration = BASEURL + "api/v1/company/document/company_registration";

    public static String company_makePayment = BASEURL + "api/v1/payment";

    /**
     * The cart list takes the token in its query like the other api_token= URLs, while delete,
     * update and add carry no query part.
     */
    public static String cart_list = BASEURL + "api/v1/add-cart/list?api_token=";
    public static String cart_delete = BASEURL + "api/v1/add-cart/delete";
    public static String cart_update = BASEURL + "api/v1/add-cart/update";
    public static String add_cart = BASEURL + "api/v1/add-cart";
    public static String pay = BASEURL + "api/v1/payment/remaining/pay";


}
