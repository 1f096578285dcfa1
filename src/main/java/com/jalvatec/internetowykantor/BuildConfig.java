package com.jalvatec.internetowykantor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalvatec.internetowykantor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 26539;
  public static final String VERSION_NAME = "2.0.236-acb7979c";
  public static final String CMS_URL = "https://fx-office.example";
  public static final String DEEPLINK_CMS_URL = "fx-office.example";
  public static final String DEEPLINK_PANEL_URL = "panel.fx-office.example";
  public static final String DEEPLINK_USER_URL = "klient.fx-office.example";
  public static final String GUI_IK_URL = "https://klient.fx-office.example";
  public static final String GUI_LOGIN_QUERY_URL = "https://fx-office.example";
  public static final String GUI_LOGIN_URL = "https://fx-office.example/logowanie";
  public static final String PANEL_URL = "https://panel.fx-office.example";
}
