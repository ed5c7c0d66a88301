package ellevex.android.data;

import com.google.protobuf.b1;
import com.google.protobuf.d0;
import com.google.protobuf.u0;
import com.google.protobuf.z;

public final class LoginSettings extends z<LoginSettings, LoginSettings.Builder> implements u0 {
  public static final int BIOMETRIC_ENABLED_FIELD_NUMBER = 4;
  public static final int BIOMETRIC_TRIES_FIELD_NUMBER = 3;
  private static final LoginSettings DEFAULT_INSTANCE;
  private static volatile b1<LoginSettings> PARSER = null;
  public static final int PASSWORD_CREDENTIALS_FIELD_NUMBER = 2;
  public static final int USERNAME_CREDENTIALS_FIELD_NUMBER = 1;
  private boolean biometricEnabled_;
  private int biometricTries_;
  private String usernameCredentials_ = "";
  private String passwordCredentials_ = "";

  private void setBiometricEnabled(boolean biometricEnabled) {
    this.biometricEnabled_ = biometricEnabled;
  }

  private LoginSettings() {
  }

  public static LoginSettings getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private void setBiometricTries(int biometricTries) {
    this.biometricTries_ = biometricTries;
  }

  private void setPasswordCredentials(String passwordCredentials) {
    passwordCredentials.getClass();
    this.passwordCredentials_ = passwordCredentials;
  }

  public static LoginSettings parseFrom(byte[] bytes) throws d0 {
    return z.M(DEFAULT_INSTANCE, bytes);
  }

  private void setUsernameCredentials(String usernameCredentials) {
    usernameCredentials.getClass();
    this.usernameCredentials_ = usernameCredentials;
  }

  // Protobuf-lite dispatch for the generated message operations.
  @Override
  protected final Object A(z.f method, Object arg, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new LoginSettings();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return z.L(DEFAULT_INSTANCE, "", new Object[]{"usernameCredentials_", "passwordCredentials_", "biometricTries_", "biometricEnabled_"});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER: {
        b1<LoginSettings> parser = PARSER;
        if (parser == null) {
          synchronized (LoginSettings.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new z.b<>(DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
      }
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        throw new UnsupportedOperationException();
    }
  }

  static {
    LoginSettings loginSettings = new LoginSettings();
    DEFAULT_INSTANCE = loginSettings;
    z.P(LoginSettings.class, loginSettings);
  }

  public boolean getBiometricEnabled() {
    return this.biometricEnabled_;
  }

  public int getBiometricTries() {
    return this.biometricTries_;
  }

  public String getPasswordCredentials() {
    return this.passwordCredentials_;
  }

  public String getUsernameCredentials() {
    return this.usernameCredentials_;
  }

  public static final class Builder extends z.a<LoginSettings, Builder> implements u0 {
    public Builder setBiometricEnabled(boolean biometricEnabled) {
      y();
      ((LoginSettings) this.b_5).setBiometricEnabled(biometricEnabled);
      return this;
    }

    public int getBiometricTries() {
      return ((LoginSettings) this.b_5).getBiometricTries();
    }

    private Builder() {
      super(LoginSettings.DEFAULT_INSTANCE);
    }

    public Builder setBiometricTries(int i) {
      y();
      ((LoginSettings) this.b_5).setBiometricTries(i);
      return this;
    }

    public Builder setPasswordCredentials(String passwordCredentials) {
      y();
      ((LoginSettings) this.b_5).setPasswordCredentials(passwordCredentials);
      return this;
    }

    public Builder setUsernameCredentials(String usernameCredentials) {
      y();
      ((LoginSettings) this.b_5).setUsernameCredentials(usernameCredentials);
      return this;
    }
  }
}
