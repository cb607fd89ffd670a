package com.zenratia.real.drum.hologram;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
