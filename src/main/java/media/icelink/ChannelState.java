/*
 * Holds four independent pairs of a SettingState and a SettingMode, plus a default SettingState,
 * behind plain getters and setters that do no validation. Callers read and write each slot
 * directly, and a value set on one pair never affects another.
 */
package media.icelink;

class ChannelState {

    /**
     * The four states start null until set, unlike defaultState, so callers must handle a missing
     * state.
     */
    private SettingState state1;
    private SettingState state2;
    private SettingState state3;
    private SettingState state4;
    private SettingState defaultState = SettingState.Unset;
    /**
     * Every mode starts Disabled, so a pair that was never set reads as a null state with a
     * Disabled mode.
     */
    private SettingMode mode1 = SettingMode.Disabled;
    private SettingMode mode2 = SettingMode.Disabled;
    private SettingMode mode4 = SettingMode.Disabled;
    private SettingMode mode3 = SettingMode.Disabled;

    // Properties

    public SettingState getState1() {
        return state1;
    }

    public SettingMode getMode1() {
        return mode1;
    }

    public SettingState getState2() {
        return state2;
    }

    public SettingMode getMode2() {
        return mode2;
    }

    public SettingState getState3() {
        return state3;
    }

    public SettingMode getMode3() {
        return mode3;
    }

    public SettingState getState4() {
        return state4;
    }

    public SettingMode getMode4() {
        return mode4;
    }

    public SettingState getDefaultState() {
        return defaultState;
    }

    public void setState1(SettingState value) {
        state1 = value;
    }

    public void setMode1(SettingMode value) {
        mode1 = value;
    }

    public void setState2(SettingState value) {
        state2 = value;
    }

    public void setMode2(SettingMode value) {
        mode2 = value;
    }

    public void setState3(SettingState value) {
        state3 = value;
    }

    public void setMode3(SettingMode value) {
        mode3 = value;
    }

    public void setState4(SettingState value) {
        state4 = value;
    }

    public void setMode4(SettingMode value) {
        mode4 = value;
    }

    public void setDefaultState(SettingState value) {
        defaultState = value;
    }

}
