package com.qualetra.ihao.xue;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
