package com.welrodex.mpgov.tikamgarh.contacts;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
