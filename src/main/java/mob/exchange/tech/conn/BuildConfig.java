package mob.exchange.tech.conn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.exchange";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "brand";
  public static final int VERSION_CODE = 100251;
  public static final String VERSION_NAME = "3.2.2";
  public static final String BACKEND_LOGIN_URL = "https://reg.exchange.example/";
  public static final String BACKEND_URL = "https://api.exchange.example/api/3/";
  public static final String BACKEND_WS_MARGIN_URL = "wss://api.exchange.example/api/3/ws/trading";
  public static final String BACKEND_WS_URL = "wss://api.exchange.example/api/3/ws/public";
  public static final Boolean FREEWALLET_INTEGRATION = false;
}
