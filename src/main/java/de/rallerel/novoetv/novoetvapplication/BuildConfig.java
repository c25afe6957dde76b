package de.rallerel.novoetv.novoetvapplication;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.rallerel.novoetv.novoetvapplication";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3035;
  public static final String VERSION_NAME = "3.035";
}
