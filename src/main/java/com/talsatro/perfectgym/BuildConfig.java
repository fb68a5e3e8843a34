package com.talsatro.perfectgym;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.perfectgym.perfectgymgo2.delta55";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "delta55Production";
  public static final int    VERSION_CODE = 1022006003;
  public static final String VERSION_NAME = "1.22.6.003";
  public static final String FLAVOR_environment = "production";
  public static final String FLAVOR_whiteLabel = "delta55";
  public static final String HEAD_COMMIT_HASH = "5d3d230ed";
  public static final String SCHEME = "pgg-d63e38cc-8ec3-493c-a07f-e49757ad8ff9";
  public static final String APP_LINK = "applink.example";
}
