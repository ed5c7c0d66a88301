package ellevex.android.data;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class LoginSettings extends GeneratedMessageLite<LoginSettings, LoginSettings.Builder> implements MessageLiteOrBuilder {
  public static final int BIOMETRIC_ENABLED_FIELD_NUMBER = 4;
  public static final int BIOMETRIC_TRIES_FIELD_NUMBER = 3;
  private static final LoginSettings DEFAULT_INSTANCE;
  private static volatile Parser<LoginSettings> PARSER = null;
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

  public static LoginSettings parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
  }

  private void setUsernameCredentials(String usernameCredentials) {
    usernameCredentials.getClass();
    this.usernameCredentials_ = usernameCredentials;
  }

  // Protobuf-lite dispatch for the generated message operations.
  @Override
  protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg, Object arg2) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new LoginSettings();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        // proto3: username_credentials = 1 (string), password_credentials = 2 (string),
        // biometric_tries = 3 (int32), biometric_enabled = 4 (bool)
        return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0004\u0004\u0007", new Object[]{"usernameCredentials_", "passwordCredentials_", "biometricTries_", "biometricEnabled_"});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER: {
        Parser<LoginSettings> parser = PARSER;
        if (parser == null) {
          synchronized (LoginSettings.class) {
            parser = PARSER;
            if (parser == null) {
              parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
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
    GeneratedMessageLite.registerDefaultInstance(LoginSettings.class, loginSettings);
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

  public static final class Builder extends GeneratedMessageLite.Builder<LoginSettings, Builder> implements MessageLiteOrBuilder {
    public Builder setBiometricEnabled(boolean biometricEnabled) {
      copyOnWrite();
      ((LoginSettings) instance).setBiometricEnabled(biometricEnabled);
      return this;
    }

    public int getBiometricTries() {
      return ((LoginSettings) instance).getBiometricTries();
    }

    public boolean getBiometricEnabled() {
      return instance.getBiometricEnabled();
    }

    public String getPasswordCredentials() {
      return instance.getPasswordCredentials();
    }

    public String getUsernameCredentials() {
      return instance.getUsernameCredentials();
    }

    private Builder() {
      super(LoginSettings.DEFAULT_INSTANCE);
    }

    public Builder setBiometricTries(int i) {
      copyOnWrite();
      ((LoginSettings) instance).setBiometricTries(i);
      return this;
    }

    public Builder setPasswordCredentials(String passwordCredentials) {
      copyOnWrite();
      ((LoginSettings) instance).setPasswordCredentials(passwordCredentials);
      return this;
    }

    public Builder setUsernameCredentials(String usernameCredentials) {
      copyOnWrite();
      ((LoginSettings) instance).setUsernameCredentials(usernameCredentials);
      return this;
    }
  }
}
