package com.evladex.cat;

public final class R {
  private R(){}

  public static final class drawable {
    private drawable(){}
    public static int ic_notification = 2131165290;
    public static int ic_stop = 2131165291;
    public static int lolo_logo = 2131165292;
  }

  public static final class string {
    private string(){}
    public static int app_name = 2131558401;
  }

  public static final class style {
    private style(){}
    public static int AppTheme = 2131623936;
  }

  public static final class xml {
    private xml(){}
    public static int network_security_config = 2131755008;
  }
}
