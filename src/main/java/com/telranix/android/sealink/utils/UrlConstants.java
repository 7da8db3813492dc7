/*
 * Holds one endpoint path relative to the server's domain.
 */
package com.telranix.android.sealink.utils;

public class UrlConstants {
    public static final String SEND_EMAILVERIFICATION_CODE = "/app/client_services/module_login.php/send_email_verification_code";
}
