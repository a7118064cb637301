package com.mob.ecs.mobdep;

public final class R {
  public R() {
  }

  public static final class string {
    public static final int jimu_error_401 = 2131100724;
    public static final int jimu_error_402 = 2131100725;
    public static final int jimu_error_403 = 2131100726;
    public static final int jimu_error_404 = 2131100727;
    public static final int jimu_error_405 = 2131100728;
    public static final int jimu_error_406 = 2131100729;
    public static final int jimu_error_407 = 2131100730;
    public static final int jimu_error_408 = 2131100731;
    public static final int jimu_error_409 = 2131100732;
    public static final int jimu_error_410 = 2131100733;
    public static final int jimu_error_501 = 2131100734;
    public static final int jimu_error_502 = 2131100735;
    public static final int jimu_error_503 = 2131100736;
    public static final int jimu_error_504 = 2131100737;
    public static final int jimu_error_505 = 2131100738;
    public static final int jimu_error_506 = 2131100739;
    public static final int jimu_error_507 = 2131100740;
    public static final int jimu_error_n1 = 2131100741;
    public static final int jimu_error_n2 = 2131100742;

    public string() {
    }
  }
}
