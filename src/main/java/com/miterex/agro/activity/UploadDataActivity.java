package com.miterex.agro.activity;

/**
 * The document screen that a new company goes to after registration: the company screen of
 * EditCompanyActivity, opened with the new company's "id".
 */
public class UploadDataActivity extends EditCompanyActivity {
}
