package com.crashlytics.android;

final class E implements Runnable {
  private v a;

  E(v instance) { this.a = instance; }

  @Override
  public final void run() { this.a.a(v.access$2800(this.a, f.a)); }
}
