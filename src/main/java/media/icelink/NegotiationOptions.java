/*
 * Holds four negotiation settings: a name, the trickle mode, the requirement mode and the bundle
 * policy. The constructor sets them, and public setters can replace them later.
 */
package media.icelink;

public class NegotiationOptions {
    //region Constructors

    public NegotiationOptions(
        String name,
        TrickleMode trickleMode,
        RequirementMode requirementMode,
        BundlePolicy bundlePolicy) {
        // Each value is stored as given through its setter. Nothing is checked, so null is kept as
        // is.
        this.setName(name);
        this.setTrickleMode(trickleMode);
        this.setRequirementMode(requirementMode);
        this.setBundlePolicy(bundlePolicy);
    }

    //endregion

    //region Properties

    private BundlePolicy bundlePolicy;

    public BundlePolicy getBundlePolicy() {
        return this.bundlePolicy;
    }

    private RequirementMode requirementMode;

    public RequirementMode getRequirementMode() {
        return this.requirementMode;
    }

    private String name;

    public String getName() {
        return this.name;
    }

    private TrickleMode trickleMode;

    public TrickleMode getTrickleMode() {
        return this.trickleMode;
    }

    public void setBundlePolicy(BundlePolicy value) {
        this.bundlePolicy = value;
    }

    public void setRequirementMode(RequirementMode value) {
        this.requirementMode = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setTrickleMode(TrickleMode value) {
        this.trickleMode = value;
    }

    //endregion
}
