package com.melnoren.rpg;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean( null );
}
