package media.icelink;

/**
 * Represents a role resolver.
 */
public class RoleResolver {

    private KeyValueEntry[] roles;

    private ConnectionRole initialRole;

    private ConnectionRole currentRole;

    /**
     * Initializes a new instance of the RoleResolver class.
     * 
     * @param initialRole The initial role to use.
     * @param roles The roles to use for each pair in the connection.
     */
    public RoleResolver(ConnectionRole initialRole, KeyValueEntry[] roles) {
        // The current role starts equal to the initial role.
        this(initialRole, roles, initialRole);
    }

    /**
     * Gets the first role.
     * 
     * @return The first role.
     */
    public KeyValueEntry getFirst() {
        return CommonUtils.firstOrNull(getRoles());
    }

    /**
     * Gets the roles to use for each pair in the connection.
     */
    public KeyValueEntry[] getRoles() {
        return this.roles;
    }

    /**
     * Gets the initial role to use.
     */
    public ConnectionRole getInitialRole() {
        return this.initialRole;
    }

    /**
     * Gets the current role.
     */
    public ConnectionRole getCurrentRole() {
        return this.currentRole;
    }

    /**
     * While the current role is Auto, the first call fixes it. A Client request makes this side
     * Server, and a Server request makes it Client. Any other request picks Server only when the
     * initial role is Server, and Client otherwise. Every Auto branch returns the requested role
     * unchanged.
     */
    ConnectionRole resolveRole(ConnectionRole role) {
        if (Asn1Utils.areEqual(getCurrentRole(), ConnectionRole.Auto)) {
            if (Asn1Utils.areEqual(role, ConnectionRole.Client)) {
                setCurrentRole(ConnectionRole.Server);
                return role;
            }
            else if (Asn1Utils.areEqual(role, ConnectionRole.Server)) {
                setCurrentRole(ConnectionRole.Client);
                return role;
            }
            else {
                if (Asn1Utils.areEqual(getInitialRole(), ConnectionRole.Server)) {
                    setCurrentRole(ConnectionRole.Server);
                }
                else {
                    setCurrentRole(ConnectionRole.Client);
                }
                return role;
            }
        }
        else {
            // Once the role is fixed, only an Auto request is resolved, to the role opposite the
            // current one. Explicit requests pass through unchanged.
            if (Asn1Utils.areEqual(getCurrentRole(), ConnectionRole.Client)) {
                return Asn1Utils.areEqual(role, ConnectionRole.Auto) ? ConnectionRole.Server : role;
            }
            else {
                // If the current role is neither Client nor Server, the request is returned as
                // given.
                return Asn1Utils.areEqual(getCurrentRole(), ConnectionRole.Server) && Asn1Utils.areEqual(role, ConnectionRole.Auto) ? ConnectionRole.Client : role;
            }
        }
    }

    /**
     * Sets the roles to use for each pair in the connection.
     * 
     * @param value The roles to use for each pair in the connection.
     */
    public void setRoles(KeyValueEntry[] value) {
        this.roles = value;
    }

    /**
     * Sets the initial role to use.
     * 
     * @param value The initial role to use.
     */
    public void setInitialRole(ConnectionRole value) {
        this.initialRole = value;
    }

    /**
     * Sets the current role.
     * 
     * @param value The current role.
     */
    public void setCurrentRole(ConnectionRole value) {
        this.currentRole = value;
    }

    /**
     * Initializes a new instance of the RoleResolver class.
     * 
     * @param currentRole The current role.
     * @param initialRole The initial role to use.
     * @param roles The roles to use for each pair in the connection.
     */
    public RoleResolver(ConnectionRole currentRole, KeyValueEntry[] roles, ConnectionRole initialRole) {
        // Parameter order differs from the two-argument form: the current role comes first and the
        // initial role last.
        this.setCurrentRole(currentRole);
        this.setInitialRole(initialRole);
        this.setRoles(roles);
    }

}
