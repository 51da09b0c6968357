package com.zaltador.square2;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
