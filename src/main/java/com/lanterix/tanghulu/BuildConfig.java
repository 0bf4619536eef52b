package com.lanterix.tanghulu;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
