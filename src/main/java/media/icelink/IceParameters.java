package media.icelink;

/**
 * The ICE credentials of one side: the username fragment and the password that the connectivity
 * checks are signed with. The connection makes its local pair once and hands it to every stream
 * and gatherer; a stream keeps the remote pair that the remote description carries.
 */
public class IceParameters
{
    private final String usernameFragment;
    private final String password;

    public IceParameters(String usernameFragment, String password)
    {
        this.usernameFragment = usernameFragment;
        this.password = password;
    }

    public String getUsernameFragment()
    {
        return usernameFragment;
    }

    public String getPassword()
    {
        return password;
    }
}
